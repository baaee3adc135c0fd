/*
 * Stores an AI summary JSON on the local note matching an id and stamps it with the current time.
 * The id is tried first as a local note id and then as a server id by scanning all notes. A
 * missing note or any exception is only logged. The Int result is whatever the final log call
 * returns.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.flow.firstOrNull

class SaveSummaryLocalTask(
    private val fragment: RecordingDetailFragment,
    private val originalNoteId: String,
    private val summaryJson: String
) {
    suspend fun execute(): Int {
        return try {
            val db = QuickNoteDatabase.getDatabase(fragment.requireContext())
            val timestamp = System.currentTimeMillis()

            // 先通过noteId获取NoteEntity
            var noteEntity = db.noteDao().getNoteById(originalNoteId)
            var targetNoteId = originalNoteId

            // 如果通过noteId找不到，尝试通过serverId查找
            if (noteEntity == null) {
                try {
                    // firstOrNull takes only the first emission of the notes flow, so this reads a
                    // single snapshot rather than observing updates.
                    val allNotes = db.noteDao().getAllNotes().firstOrNull()
                    noteEntity = allNotes?.find { it.serverId == originalNoteId }
                    if (noteEntity != null) {
                        // When the note is matched by server id, the update must use its local id,
                        // not the id that was passed in.
                        targetNoteId = noteEntity.id
                    }
                } catch (e: Exception) {
                    // 查找失败时按未找到处理
                }
            }

            if (noteEntity != null) {
                // 更新NoteEntity的总结JSON
                db.noteDao().updateSummaryJson(summaryJson, timestamp, targetNoteId)
                Log.d(
                    "RecordingDetail",
                    "AI总结已保存到本地数据库: targetId=$targetNoteId, originalNoteId=$originalNoteId",
                )
            } else {
                // NoteEntity不存在，可能是语音笔记还未同步到本地，静默跳过
                Log.d(
                    "RecordingDetail",
                    "未找到对应的NoteEntity，语音笔记可能未同步: noteId=$originalNoteId"
                )
            }
        } catch (e: Exception) {
            Log.e(
                "RecordingDetail",
                "保存AI总结到本地数据库失败: noteId=$originalNoteId", e
            )
        }
    }
}
