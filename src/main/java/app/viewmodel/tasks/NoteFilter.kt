package app.viewmodel.tasks

/** Which notes the home list shows. */
enum class NoteFilter { ALL, TODO, VOICE, DOCUMENT }
