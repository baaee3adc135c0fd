/*
 * Wraps one call to the report activity's API service, sending the new title in a one-entry map;
 * NoteRenameTask runs it on the IO dispatcher.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

class NoteTitleUpdateTask(
    private val activity: DocumentAnalysisReportActivity,
    private val noteId: String,
    private val newTitle: String
) {

    /**
     * 调用接口更新笔记标题，返回接口响应。
     */
    suspend fun run() = activity.apiService.updateNoteTitle(
        noteId,
        mapOf("title" to newTitle)
    )
}
