package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import java.io.File
import java.net.URL

/**
 * Copies the audio at the activity's URL into the given file and returns the number of bytes copied.
 */
internal class DownloadToFileCoroutine(
    private val activity: TextToSpeechResultActivity,
    private val file: File,
) {
    suspend fun run(): Long {
        val url = URL(activity.audioUrl)
        // use closes both streams even if the copy fails. An existing file is overwritten.
        return url.openStream().use { input ->
            file.outputStream().use { output ->
                input.copyTo(output)
            }
        }
    }
}
