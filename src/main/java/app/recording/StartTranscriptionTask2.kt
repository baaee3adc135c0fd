/*
 * Passes the transcriptions to the activity's transcription manager, which updates the note
 * transcript on the IO dispatcher; the list's element type is never checked.
 */
package app.recording

import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
class StartTranscriptionTask2(private val activity: VoiceRecordLiveActivity, private val transcriptions: List<*>) {
    suspend operator fun invoke() {
        val manager = activity.transcriptionManager
        withContext(Dispatchers.IO) {
            manager.updateNoteTranscript(transcriptions as List<Nothing>)
        }
    }
}
