/*
 * Passes a list of transcription segments to NoteTranscriptUpdater on the IO dispatcher, using the
 * live recording activity's transcription manager, and returns whatever update() produces.
 */
package app.recording

import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import app.voice.NoteTranscriptUpdater
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TranscriptionBatchTask(
    private val activity: VoiceRecordLiveActivity,
    private val items: List<TranscriptionSegment>?
) {
    suspend fun run(): Any? {
        // The manager is read from the activity before the switch to the IO thread.
        val transcriptionManager = activity.transcriptionManager
        return withContext(Dispatchers.IO) {
            NoteTranscriptUpdater(transcriptionManager, items).update()
        }
    }
}
