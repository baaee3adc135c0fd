package app.viewmodel.tasks

/** Order of the home to-do list. */
enum class SortMode { URGENT, RECENT }
