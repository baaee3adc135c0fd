/*
 * Reports a finished live recording, with its transcription and duration, to the server. On
 * success it mirrors the note into the local notes table and flags its transcription complete. The
 * Boolean result tells whether the whole sequence succeeded; any exception yields false.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.api.TranscriptionSyncRequest
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import kotlin.jvm.internal.Ref

class QuotaSyncWorker(
    private val activity: VoiceRecordLiveActivity,
    private val entity: LocalVoiceNoteEntity,
    private val duration: Long,
    private val transcriptionRef: Ref.ObjectRef<String>
) {
    suspend fun run(): Boolean = try {
        val userId = activity.quotaManager.getUserId()
        // Truncate timestamps to whole seconds
        val startTime = entity.startTime?.let { it / 1000 * 1000 }
        // For example 12345 ms becomes 12000 ms; null stays null.
        val endTime = entity.endTime?.let { it / 1000 * 1000 }

        // duration is narrowed with toInt, so values above Int.MAX_VALUE wrap around.
        val request = TranscriptionSyncRequest(
            userId = userId,
            duration = duration.toInt(),
            0,
            localNoteId = entity.noteId,
            title = entity.title,
            scenario = entity.scenario,
            transcriptionJson = entity.transcriptionJson,
            speechuserId = entity.userId,
            startTime = startTime,
            endTime = endTime,
            contentSummary = transcriptionRef.element
        )

        val response = activity.apiService.updateDeviceQuotaUsageWithTranscription(request)
        // Success needs both an HTTP 2xx status and a body whose isSuccess is true; a missing body
        // counts as failure.
        if (response.isSuccessful && response.body()?.isSuccess == true) {
            val database = QuickNoteDatabase.getDatabase(activity)
            val existingNote = database.noteDao().getNoteById(entity.noteId)

            if (existingNote != null) {
                // Only title, type, updatedAt, scenario and the truncated times are overwritten;
                // content, tags and the rest of the row are kept.
                database.noteDao().updateNote(existingNote.copy(
                    title = entity.title,
                    type = "VOICE",
                    updatedAt = entity.lastUpdatedAt,
                    scenario = entity.scenario,
                    startTime = startTime,
                    endTime = endTime
                ))
            } else {
                // A new row gets empty content and tags and relies on NoteEntity defaults for
                // every field not named here.
                database.noteDao().insertNote(NoteEntity(
                    id = entity.noteId,
                    title = entity.title,
                    content = "",
                    type = "VOICE",
                    tags = emptyList(),
                    createdAt = entity.createdAt,
                    updatedAt = entity.lastUpdatedAt,
                    scenario = entity.scenario,
                    startTime = startTime,
                    endTime = endTime
                ))
            }
            // Runs only after the notes write, so an exception there skips this flag and the
            // method returns false.
            database.localVoiceNoteDao().updateTranscriptionComplete(entity.noteId, true)
            true
        } else {
            Log.e("VoiceRecordLiveActivity", "高风险后内容同步失败: response.code=${response.code()}")
            false
        }
    } catch (e: Exception) {
        Log.e("VoiceRecordLiveActivity", "高风险后内容同步异常", e)
        false
    }
}
