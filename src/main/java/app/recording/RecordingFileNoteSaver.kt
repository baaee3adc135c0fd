/*
 * Fetches a note, and optionally its recording file, from the API, then writes a full note row and
 * a list row into the local database, merging them with any rows already there. The note fetch
 * must succeed before anything is written, while the recording lookup only affects metadata. The
 * note row is resolved and saved first, and the list row copies its title, scenario and summary so
 * the two agree. Any exception is logged and swallowed, so callers never see a failure.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.local.entity.NoteListItemEntity
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity

class RecordingFileNoteSaver(
    private val activity: RecordingFileProgressActivity
) {
    suspend fun save() {
        try {
            // Without a note id there is nothing to sync, so the method returns silently.
            val targetNoteId = activity.noteId ?: return
            val database = QuickNoteDatabase.getDatabase(activity)
            val noteDao = database.noteDao()
            val noteListDao = database.noteListItemDao()

            val noteResponse = activity.apiService.getNoteById(targetNoteId)
            // Each failed check here returns without touching the database, leaving any cached
            // rows as they were.
            if (!noteResponse.isSuccessful) return
            val noteBody = noteResponse.body()
            if (noteBody == null || !noteBody.isSuccess() || noteBody.data == null) return

            val note = noteBody.data
            val recordingResponse = activity.apiService.getRecordingFileByNoteId(targetNoteId)
            val recordingBody = recordingResponse.body()
            // The recording file is optional; a failed lookup only leaves its keys out of metadata.
            val recordingFile = if (recordingResponse.isSuccessful && recordingBody != null && recordingBody.isSuccess()) {
                recordingBody.data
            } else {
                null
            }

            // Absent or unparseable timestamps fall back to the current time, and createdAt is
            // only used when a new row has to be built.
            val createdAt = activity.parseTimestamp(note.createdAt) ?: System.currentTimeMillis()
            val updatedAt = activity.parseTimestamp(note.updatedAt) ?: System.currentTimeMillis()

            // This map replaces any stored metadata, so keys missing from the current recording file
            // are dropped.
            val extras = mutableMapOf(
                "recordingType" to "FILE"
            )
            // Each key is added only when its value is non-null, so a missing field leaves no
            // empty entry.
            recordingFile?.id?.let { extras["recordingFileId"] = it.toString() }
            recordingFile?.transcriptionStatus?.let { extras["transcriptionStatus"] = it }
            recordingFile?.transcriptionError?.let { extras["transcriptionError"] = it }
            recordingFile?.fileUrl?.let { extras["fileUrl"] = it }
            recordingFile?.fileName?.let { extras["fileName"] = it }

            val existingNoteEntity = noteDao.getNoteById(note.id)
            // An existing row keeps its own title, summary and scenario where the server sends
            // null, and its content, tags, type, folder and archive state are not changed. A new
            // row instead takes defaults, and its scenario falls from the server value to the
            // activity default to a fixed label.
            val noteEntity = existingNoteEntity?.copy(
                title = note.title ?: existingNoteEntity.title,
                summary = note.summary ?: existingNoteEntity.summary,
                scenario = note.scenario ?: existingNoteEntity.scenario,
                updatedAt = updatedAt,
                metadata = extras.toMap(),
                lastSyncTime = System.currentTimeMillis()
            ) ?: NoteEntity(
                id = note.id,
                title = note.title ?: "录音文件转录",
                summary = note.summary ?: "",
                content = "",
                type = "VOICE",
                tags = note.tags ?: emptyList(),
                createdAt = createdAt,
                updatedAt = updatedAt,
                syncStatus = "SYNCED",
                lastSyncTime = System.currentTimeMillis(),
                folderId = note.folderId?.toString(),
                isArchived = false,
                scenario = note.scenario ?: (activity.defaultScenario ?: "通用录音"),
                metadata = extras.toMap()
            )
            noteDao.insertNote(noteEntity)

            val existingListItem = noteListDao.getNoteById(note.id)
            val listItem = existingListItem?.copy(
                title = noteEntity.title,
                type = "VOICE",
                scenario = noteEntity.scenario,
                summary = noteEntity.summary,
                updatedAt = updatedAt,
                todoCount = note.todoCount ?: 0,
                transcriptionSyncStatus = note.transcriptionSyncStatus
            ) ?: NoteListItemEntity(
                id = note.id,
                title = noteEntity.title,
                type = "VOICE",
                scenario = noteEntity.scenario,
                updatedAt = updatedAt,
                createdAt = createdAt,
                todoCount = note.todoCount ?: 0,
                completedTodoCount = note.completedTodoCount ?: 0,
                summary = noteEntity.summary,
                transcriptionSyncStatus = note.transcriptionSyncStatus
            )
            noteListDao.insertNote(listItem)
        } catch (e: Exception) {
            Log.e("RecordingFileProgress", "[进度页面] 保存笔记信息到本地缓存失败", e)
        }
    }
}
