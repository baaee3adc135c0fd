package app.document.analysis

import com.solvenia.vv.data.local.dao.QaHistoryItemDao
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

/**
 * 笔记历史分页查询协程
 *
 * 功能：查询笔记历史分页数据
 */

class NoteHistoryPagedQuery(
    private val activity: DocumentAnalysisReportActivity,
    private val noteId: String,
    private val page: Int
) {
    /**
     * 执行分页查询并返回结果
     */
    suspend fun query() =
        (activity.lazyAdapter.value as QaHistoryItemDao).findByNoteIdPaged(noteId, activity.maxItems, page)
}
