/*
 * Copies transcriptionSyncStatus from server note items into Room notes that already exist and
 * skips unknown ids. Each item is guarded separately, so a failure is logged and the loop
 * continues with the next item.
 */
package app.viewmodel.tasks

import com.solvenia.vv.data.remote.dto.NoteListItemDTO
import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel

/**
 * 将笔记列表中的 transcriptionSyncStatus 回写到 Room notes 表中已存在的笔记。
 *
 * @param viewModel 所属 ViewModel
 * @param notes 待同步的笔记列表
 */
class SyncTranscriptionStatusTask(
    val viewModel: KnowledgeBaseViewModel,
    private val notes: List<NoteListItemDTO>,

) {
    /** 执行同步操作；整体失败时返回日志调用的结果 */
    suspend operator fun invoke(): Any {
        // Returns Unit on success; if the outer catch runs, the result is the Int returned by
        // Log.e.
        return try {
            val noteDao = viewModel.database.noteDao()
            for (item in notes) {
                try {
                    val existingNote = noteDao.getNoteById(item.id)
                    // Notes that are absent locally are not inserted; only existing rows are
                    // updated.
                    if (existingNote != null) {
                        noteDao.updateTranscriptionSyncStatus(item.transcriptionSyncStatus, item.id)
                        val noteId = item.id
                        val status = item.transcriptionSyncStatus
                    }
                } catch (e: Exception) {
                    android.util.Log.e("KnowledgeBaseVM", "同步notes表transcriptionSyncStatus失败: id=${item.id}", e)
                }
            }
            Unit
        } catch (e: Exception) {
            android.util.Log.e("KnowledgeBaseVM", "批量同步transcriptionSyncStatus到本地失败", e)
        }
    }
}
