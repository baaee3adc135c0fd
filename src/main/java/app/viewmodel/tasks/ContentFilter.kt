package app.viewmodel.tasks

/** Content type tabs of the knowledge base. */
enum class ContentFilter { ALL, TODO, VOICE, DOCUMENT }
