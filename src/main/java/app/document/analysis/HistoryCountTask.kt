/*
 * Counts the question-and-answer history rows stored for one note, reading them through the report
 * activity's lazily held DAO.
 */
package app.document.analysis

import com.solvenia.vv.data.local.dao.QaHistoryItemDao
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

/**
 * 统计该笔记的问答历史条数。
 */
class HistoryCountTask(
    private val activity: DocumentAnalysisReportActivity,
    private val noteId: String
) {

    suspend fun run(): Int =
        (activity.lazyAdapter.value as QaHistoryItemDao).countByNoteId(noteId)
}
