package a4

/** Header row state of NoteAdapter: none, loading, or a load error. */
enum class LoadState { NONE, LOADING, ERROR }
