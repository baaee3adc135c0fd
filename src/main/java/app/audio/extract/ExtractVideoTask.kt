/*
 * Runs AudioTrackExtractLambda for uri and file as the block of withContext on Dispatchers.IO,
 * reporting progress through an ExtractProgressListener at stage 2.
 */
package app.audio.extract

import android.net.Uri
import app.dialog.ProgressDialog
import app.voice.AudioTrackExtractLambda
import com.solvenia.vv.ui.video.VideoExtractAudioActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExtractVideoTask(
    private val activity: VideoExtractAudioActivity,
    private val uri: Uri,
    private val file: File,
    private val listener: ProgressDialog
) {
    suspend fun execute() {
        // Stage 2 gives the same text as stage 1, but ProgressRunnable receives 2 as its stage.
        val l = ExtractProgressListener(activity, listener, 2)
        withContext(Dispatchers.IO, AudioTrackExtractLambda(activity, uri, file, null, l))
    }
}
