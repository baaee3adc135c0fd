package app.viewmodel.tasks

/** Note list order, sent by name as the list request's sort. */
enum class SortOrder { UPDATED_DESC, CREATED_DESC }
