package app.home.filter

/** Which notes HomeFragment lists. */
enum class NoteFilter { ALL, TODO_ONLY, BY_TYPE }
