/*
 * Clears the abnormal-quota state and disposes of the note tied to it. It first zeroes the
 * abnormal usage counters and removes their time keys. It then picks a target note: the given id,
 * or else the pending note's id. That note is archived locally and remotely, retitled, and its
 * local voice record deleted. Each of those steps has its own try, so one failure is logged and
 * the rest still run. Finally the continue-dialog flag and abnormal sync status are cleared and
 * the note list is refreshed on the main dispatcher.
 */
package app.tasks

import android.content.Context
import android.util.Log
import app.voice.DeleteLocalNoteTask
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ArchiveAbnormalQuotaTask(
    private val activity: MainActivity,
    private val initialNoteId: String?
) {
    /**
     * Only the delete step and the refresh switch dispatcher explicitly; every other call runs on
     * the caller's coroutine context.
     */
    suspend fun run() {
        try {
            val quotaPrefs = activity.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE)
            // The two counters are reset to zero rather than removed, while the three time keys
            // are dropped; apply writes to disk asynchronously.
            quotaPrefs.edit()
                .putLong("abnormal_voice_used", 0L)
                .putInt("abnormal_document_used", 0)
                .remove("abnormal_voice_used_last_update_time")
                .remove("abnormal_start_time")
                .remove("abnormal_end_time")
                .apply()

            var targetNoteId = initialNoteId
            // When neither an id nor a pending note exists, all per-note steps are skipped and
            // only the flag and status cleanup below runs.
            if (targetNoteId == null) {
                val pendingNote = activity.transcriptionManager.loadPendingNotes()
                targetNoteId = pendingNote?.noteId
            }

            if (targetNoteId != null) {
                try {
                    val db = QuickNoteDatabase.getDatabase(activity)
                    val localEntity = db.noteDao().getNoteById(targetNoteId)
                    // Archiving only a present, unarchived entity keeps repeated runs from
                    // archiving the same note again.
                    if (localEntity != null && !localEntity.isArchived) {
                        db.noteDao().archiveNote(targetNoteId)
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "归档本地笔记失败: noteId=$targetNoteId", e)
                }

                try {
                    val archiveResp = activity.api.archiveNote(targetNoteId)
                    // Failure covers a non-2xx response, a null body, or a body whose isSuccess is
                    // false; it is only logged, never retried.
                    if (!archiveResp.isSuccessful || archiveResp.body()?.isSuccess() != true) {
                        Log.e("MainActivity", "归档远程笔记失败: noteId=$targetNoteId, code=${archiveResp.code()}")
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "归档远程笔记异常: noteId=$targetNoteId", e)
                }

                try {
                    activity.transcriptionManager.updateNoteTitle(targetNoteId, "ARCHIVED")
                } catch (e: Exception) {
                    Log.e("MainActivity", "更新 LocalVoiceNoteEntity 同步状态失败: noteId=$targetNoteId", e)
                }

                try {
                    val delTask = DeleteLocalNoteTask(activity.transcriptionManager, targetNoteId)
                    // The deletion is run on the IO dispatcher.
                    withContext(Dispatchers.IO) { delTask() }
                } catch (e: Exception) {
                    Log.e("MainActivity", "删除 LocalVoiceNoteEntity 失败: noteId=$targetNoteId", e)
                }
            }

            // This cleanup runs whether or not a note was found.
            activity.transcriptionManager.clearContinueDialogFlag()
            val abnormalStatusPrefs = activity.getSharedPreferences("abnormal_sync_status", Context.MODE_PRIVATE)
            abnormalStatusPrefs.edit()
                .remove("sync_failed")
                .remove("note_id")
                .apply()

            withContext(Dispatchers.Main) {
                refreshNotes(activity)
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "处理异常配额\"不用\"按钮逻辑失败", e)
        }
    }
}
