/*
 * Starts transcription for a file by running VoiceNoteInitializer on the IO dispatcher with the
 * result activity's transcription manager, and returns the initializer's result unchanged.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import app.voice.VoiceNoteInitializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TranscriptionStartTask2(
    private val activity: RecordingFileResultActivity,
    private val fileId: String,
    private val language: String?,
    private val source: String?,
    private val force: Boolean
) {
    suspend fun run(): Any? {
        val transcriptionManager = activity.transcriptionManager
        // language and source may be null and are forwarded as given, along with the force flag.
        return withContext(Dispatchers.IO) {
            VoiceNoteInitializer(transcriptionManager, fileId, language, source, force).initialize()
        }
    }
}
