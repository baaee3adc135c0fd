/*
 * Writes a note detail fetched from the server into the local note table. It updates the cached
 * row if one has the same id and inserts a new row otherwise. In both cases it resolves start and
 * end times, marks the row synced, and may refresh the host activity's sync tab on the main
 * thread. It runs its database work on whatever dispatcher the caller uses.
 */
package app.recording

import android.util.Log
import app.voice.QuotaManager
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NoteCacheSaver(private val activity: RecordingDetailHostActivity, private val detail: NoteDetailDTO) {
    suspend fun save() {
        try {
            val db = QuickNoteDatabase.getDatabase(activity)
            val quotaManager = QuotaManager(activity)
            quotaManager.getUserId()
            val now = System.currentTimeMillis()
            // Dates that are missing or fail to parse fall back to the current time, so createdAt
            // and updatedAt are never null.
            val createdAt = activity.parseDateToMillis(detail.createdAt) ?: now
            val updatedAt = activity.parseDateToMillis(detail.updatedAt) ?: now
            val recordingDurationSeconds = detail.recordingInfo?.duration ?: 0
            // Without a start time, new rows use the creation time and cached rows keep their own.
            val serverStartMillis = detail.startTime?.let { activity.parseDateToMillis(it) }
            val startTimeMillis = serverStartMillis ?: createdAt
            // A positive duration wins over the server end time, e.g. a start of 1,000,000 ms with
            // a 90 s duration gives an end of 1,090,000 ms. With a zero or missing duration, the
            // parsed server endTime is used, and that may be null.
            val endTimeMillis = if (recordingDurationSeconds > 0) startTimeMillis + recordingDurationSeconds * 1000 else detail.endTime?.let { activity.parseDateToMillis(it) }
            val existing = db.noteDao().getNoteById(detail.id)
            if (existing != null) {
                // Precedence is server start, then the cached row's start, then the creation-time
                // fallback.
                val cachedStartMillis = serverStartMillis ?: existing.startTime ?: startTimeMillis
                // The end is recomputed from the start actually kept, so a cached start and the
                // server duration stay consistent.
                val cachedEndMillis = if (recordingDurationSeconds > 0) cachedStartMillis + recordingDurationSeconds * 1000 else endTimeMillis
                // Each server field overrides the cached one only when it is non-null; the sync
                // fields are forced to show the row matches the server with nothing left to
                // upload.
                val updated = existing.copy(
                    title = detail.title ?: existing.title,
                    content = detail.content ?: existing.content,
                    type = detail.noteType ?: existing.type,
                    tags = detail.tags ?: existing.tags,
                    updatedAt = updatedAt,
                    isArchived = detail.isArchived ?: existing.isArchived,
                    todoCount = detail.todoCount ?: existing.todoCount,
                    completedTodoCount = detail.completedTodoCount ?: existing.completedTodoCount,
                    summary = detail.summary ?: existing.summary,
                    serverId = detail.id,
                    syncStatus = "SYNCED",
                    needsUpload = false,
                    lastSyncTime = now,
                    isPinned = detail.isPinned ?: existing.isPinned,
                    scenario = detail.scenario ?: existing.scenario,
                    transcriptionSyncStatus = detail.transcriptionSyncStatus ?: existing.transcriptionSyncStatus,
                    sumStatus = detail.sumStatus ?: existing.sumStatus,
                    startTime = cachedStartMillis,
                    endTime = cachedEndMillis ?: existing.endTime,
                )
                db.noteDao().updateNote(updated)
                // This is compared against the status stored before the update, since the copy
                // above already holds the new value.
                val newStatus = detail.transcriptionSyncStatus ?: existing.transcriptionSyncStatus
                // Only notify the UI when the transcription status actually changed
                if (newStatus != null && newStatus != existing.transcriptionSyncStatus) {
                    withContext(Dispatchers.Main) {
                        // The tab gets true only when the status equals that exact string; any
                        // other status gives false.
                        activity.updateSyncTab(newStatus == "已同步")
                    }
                }
            } else {
                // Null server fields get fixed defaults here. The three unnamed null arguments
                // fill positional constructor parameters in order, so reordering the named
                // arguments around them would shift which fields they set.
                val cacheEntity = NoteEntity(
                    id = detail.id,
                    title = detail.title ?: "",
                    content = detail.content ?: "",
                    type = detail.noteType ?: "VOICE",
                    tags = detail.tags ?: emptyList(),
                    createdAt = createdAt,
                    updatedAt = updatedAt,
                    isArchived = detail.isArchived ?: false,
                    todoCount = detail.todoCount ?: 0,
                    completedTodoCount = detail.completedTodoCount ?: 0,
                    summary = detail.summary,
                    null,
                    null,
                    serverId = detail.id,
                    syncStatus = "SYNCED",
                    needsUpload = false,
                    lastSyncTime = now,
                    null,
                    isPinned = detail.isPinned ?: false,
                    scenario = detail.scenario,
                    transcriptionSyncStatus = detail.transcriptionSyncStatus,
                    sumStatus = detail.sumStatus,
                    startTime = startTimeMillis,
                    endTime = endTimeMillis,
                )
                db.noteDao().insertNote(cacheEntity)
                // Unlike the update path, a fresh insert notifies the tab whenever a status is
                // present, because there is no earlier value to compare.
                if (detail.transcriptionSyncStatus != null) {
                    withContext(Dispatchers.Main) {
                        activity.updateSyncTab(detail.transcriptionSyncStatus == "已同步")
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, including a database error, is logged and swallowed, so the caller
            // cannot tell whether the cache was written.
            Log.e("RecordingDetailHost", "保存笔记到本地缓存失败", e)
        }
    }
}
