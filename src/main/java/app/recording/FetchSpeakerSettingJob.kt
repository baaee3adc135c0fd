/*
 * Fetches a note on the IO dispatcher and applies its speaker-display flag to the result activity,
 * reloading the transcription whenever a flag is obtained.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchSpeakerSetting(activity: RecordingFileResultActivity, noteId: String) {
        try {
            val response = withContext(Dispatchers.IO) { fetchNote(activity, noteId) }
            // A failed response, missing body, non-success result, or null data or flag ends the
            // job silently, leaving the current setting untouched.
            if (!response.isSuccessful) return
            val body = response.body() ?: return
            if (!body.isSuccess()) return
            val dto = body.data ?: return
            val isEnabled = dto.speakerDisplayEnabled ?: return
            if (isEnabled != activity.speakerDisplayEnabled) {
                activity.speakerDisplayEnabled = isEnabled
                activity.reloadTranscription(noteId, isEnabled)
                activity.refreshTranscriptAdapter()
            } else {
                activity.reloadTranscription(noteId, isEnabled)
            }
        } catch (e: Exception) {
            // 失败时忽略
        }
    }
