/*
 * Runs AudioTrackExtractLambda for uri and file as the block of withContext on Dispatchers.IO, and
 * reports progress through an ExtractProgressListener at stage 1.
 */
package app.audio.extract

import android.net.Uri
import app.dialog.ProgressDialog
import app.voice.AudioTrackExtractLambda
import com.solvenia.vv.ui.video.VideoExtractAudioActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CopyVideoUriTask(
    private val activity: VideoExtractAudioActivity,
    private val uri: Uri,
    private val file: File,
    private val listener: ProgressDialog
) {
    suspend fun execute() {
        // Stage 1 shows the extract message; each update is posted to the UI thread by the
        // listener, not here.
        val l = ExtractProgressListener(activity, listener, 1)
        withContext(Dispatchers.IO, AudioTrackExtractLambda(activity, uri, file, null, l))
    }
}
