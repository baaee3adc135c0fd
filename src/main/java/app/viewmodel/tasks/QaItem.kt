package app.viewmodel.tasks

/**
 * One question and its answer, as held in the QA history list.
 */
data class QAItem(
    val question: String,
    val answer: String
)

/** The name DocumentAnalysisProgressViewModel gives it. */
typealias QaItem = QAItem
