/*
 * After a recording stops, sends the used voice seconds together with the note's transcription and
 * metadata to the server in one request. Only on a successful response does it upsert the matching
 * notes-table row, mark the local voice note's transcription complete, clear the locally counted
 * usage in preferences and refresh quota state. Otherwise it calls syncQuota(false) and returns
 * false. Each of the two database steps catches and logs its own errors, so a failure there never
 * changes the result.
 */
package app.voice

import com.solvenia.vv.data.api.TranscriptionSyncRequest
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity

/**
 * 停止录音时同步配额和内容
 */
class VoiceQuotaSync(
    private val quotaSeconds: Long,
    private val quotaManager: QuotaManager,
    private val voiceNote: LocalVoiceNoteEntity,
    private val ossFileUrl: String?
) {
    /**
     * Returns true only when the server accepted the request. Any exception thrown, including one
     * from the preference edit or the quota calls, yields false.
     */
    suspend fun sync(): Boolean {
        try {
            val userId = quotaManager.getUserId()

            // Times are truncated to whole seconds, so 12345 ms becomes 12000. The same aligned
            // values go to the server and into the notes table.
            val alignedStartTime = voiceNote.startTime?.let { (it / 1000) * 1000 }
            val alignedEndTime = voiceNote.endTime?.let { (it / 1000) * 1000 }

            // A non-numeric user id is sent as null, quotaSeconds is narrowed to Int, and deviceId
            // carries the voice note's userId field.
            val request = TranscriptionSyncRequest(
                userId = userId.toLongOrNull(),
                voiceSeconds = quotaSeconds.toInt(),
                documentCount = 0,
                noteId = voiceNote.noteId,
                title = voiceNote.title,
                scenario = voiceNote.scenario,
                transcriptionJson = voiceNote.transcriptionJson,
                deviceId = voiceNote.userId,
                startTime = alignedStartTime,
                endTime = alignedEndTime,
                ossFileUrl = ossFileUrl
            )

            val apiResponse = quotaManager.apiService.updateDeviceQuotaUsageWithTranscription(request)
            val apiResponseBody = apiResponse.body()

            if (apiResponse.isSuccessful && apiResponseBody?.isSuccess() == true) {
                try {
                    val db = QuickNoteDatabase.getDatabase(quotaManager.context)
                    val existingNote = db.noteDao().getNoteById(voiceNote.noteId)

                    // An existing note gets only its title, timestamps, scenario and type
                    // overwritten, so its content and tags are kept. Otherwise a new VOICE note
                    // with empty content is created.
                    if (existingNote != null) {
                        val updatedNote = existingNote.copy(
                            title = voiceNote.title,
                            updatedAt = voiceNote.lastUpdatedAt,
                            scenario = voiceNote.scenario,
                            type = "VOICE",
                            startTime = alignedStartTime,
                            endTime = alignedEndTime
                        )
                        db.noteDao().updateNote(updatedNote)
                    } else {
                        val newNote = NoteEntity(
                            id = voiceNote.noteId,
                            title = voiceNote.title,
                            content = "",
                            type = "VOICE",
                            tags = emptyList(),
                            createdAt = voiceNote.createdAt,
                            updatedAt = voiceNote.lastUpdatedAt,
                            scenario = voiceNote.scenario,
                            startTime = alignedStartTime,
                            endTime = alignedEndTime
                        )
                        db.noteDao().insertNote(newNote)
                    }
                } catch (e: Exception) {
                    android.util.Log.e("QuotaManagerV2", "更新notes表失败", e)
                }

                try {
                    val db = QuickNoteDatabase.getDatabase(quotaManager.context)
                    db.localVoiceNoteDao().updateTranscriptionComplete(voiceNote.noteId, true)
                } catch (e: Exception) {
                    android.util.Log.e("QuotaManagerV2", "更新isTranscriptionComplete失败", e)
                }

                // Resets the locally accumulated normal and abnormal usage counters and removes
                // the abnormal-session markers once the server has accepted these seconds.
                quotaManager.prefs.edit()
                    .putLong("normal_voice_used", 0)
                    .putLong("abnormal_voice_used", 0)
                    .remove("abnormal_voice_used_last_update_time")
                    .remove("abnormal_start_time")
                    .remove("abnormal_end_time")
                    .apply()

                quotaManager.syncQuota(true)
                quotaManager.fetchRemoteQuota()
                return true
            }
            android.util.Log.e("QuotaManagerV2", "配额和内容同步失败: response.code=${apiResponse.code()}, apiResponse.code=${apiResponseBody?.code}")
            quotaManager.syncQuota(false)
            return false
        } catch (e: Exception) {
            android.util.Log.e("QuotaManagerV2", "停止录音同步失败", e)
            return false
        }
    }
}
