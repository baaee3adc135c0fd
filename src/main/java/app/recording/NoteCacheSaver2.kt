/*
 * Writes a note fetched from the server into the local note cache. Server time strings are
 * converted with the activity's parser, then the response is either merged into the cached row
 * with the same id or inserted as a new row marked as synced. Any exception is logged and
 * swallowed, so callers get no signal that the write failed.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

class NoteCacheSaver2(
    private val context: RecordingFileResultActivity,
    private val dto: NoteDetailDTO
) {
    suspend fun save() = try {
        val database = QuickNoteDatabase.getDatabase(context)
        val currentTime = System.currentTimeMillis()

        // A null string falls back to def, so a missing createdAt or updatedAt becomes the current
        // time.
        fun parseTime(timeStr: String?, def: Long): Long = timeStr?.let { context.parseServerTime(it) } ?: def

        val createdTs = parseTime(dto.createdAt, currentTime)
        val updatedTs = parseTime(dto.updatedAt, currentTime)
        // Unlike the created and updated times, start and end times have no default and stay null
        // when absent.
        val startVal = dto.startTime?.let { context.parseServerTime(it) }
        val endVal = dto.endTime?.let { context.parseServerTime(it) }

        // Finding a row with the response's id decides between the update and insert branches
        // below.
        val existing = database.noteDao().getNoteById(dto.id)

        // updatedAt is always replaced, with the current time when the response lacks it, while
        // the cached createdAt and any field not named in copy are kept.
        if (existing != null) {
            // Fields missing from the server response keep their cached values
            database.noteDao().updateNote(existing.copy(
                title = dto.title ?: existing.title,
                content = dto.content ?: existing.content,
                type = dto.noteType ?: existing.type,
                tags = dto.tags ?: existing.tags,
                updatedAt = updatedTs,
                isArchived = dto.isArchived ?: existing.isArchived,
                todoCount = dto.todoCount ?: existing.todoCount,
                completedTodoCount = dto.completedTodoCount ?: existing.completedTodoCount,
                summary = dto.summary ?: existing.summary,
                folderId = dto.folderId?.toString() ?: existing.folderId,
                isPinned = dto.isPinned ?: existing.isPinned,
                scenario = dto.scenario ?: existing.scenario,
                transcriptionSyncStatus = dto.transcriptionSyncStatus ?: existing.transcriptionSyncStatus,
                startTime = startVal ?: existing.startTime,
                endTime = endVal ?: existing.endTime,
                speakerDisplayEnabled = dto.speakerDisplayEnabled ?: existing.speakerDisplayEnabled
            ))
            Log.d("RecordingFileResult", "[结果页面] 已更新笔记到本地缓存: noteId=${dto.id}")
        } else {
            // New rows take defaults for missing fields (empty title and content, type VOICE, not
            // archived, zero counts, speaker display on), use the server id as both id and
            // serverId, and are recorded as synced with no pending upload as of now.
            database.noteDao().insertNote(NoteEntity(
                id = dto.id,
                title = dto.title ?: "",
                content = dto.content ?: "",
                type = dto.noteType ?: "VOICE",
                tags = dto.tags ?: emptyList(),
                createdAt = createdTs,
                updatedAt = updatedTs,
                isArchived = dto.isArchived ?: false,
                todoCount = dto.todoCount ?: 0,
                completedTodoCount = dto.completedTodoCount ?: 0,
                summary = dto.summary,
                null,
                null,
                serverId = dto.id,
                syncStatus = "SYNCED",
                needsUpload = false,
                lastSyncTime = currentTime,
                folderId = dto.folderId?.toString(),
                isPinned = dto.isPinned ?: false,
                scenario = dto.scenario,
                transcriptionSyncStatus = dto.transcriptionSyncStatus,
                startTime = startVal,
                endTime = endVal,
                speakerDisplayEnabled = dto.speakerDisplayEnabled ?: true
            ))
            Log.d("RecordingFileResult", "[结果页面] 已保存笔记到本地缓存: noteId=${dto.id}")
        }
    } catch (e: Exception) {
        // Nothing is retried; the failure only reaches the log.
        Log.e("RecordingFileResult", "[结果页面] 保存笔记到本地缓存失败", e)
    }
}
