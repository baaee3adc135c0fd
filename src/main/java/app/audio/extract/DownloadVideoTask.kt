package app.audio.extract

import app.dialog.ProgressDialog
import app.voice.FileDownloader
import com.solvenia.vv.ui.video.VideoExtractAudioActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads path into file with FileDownloader on Dispatchers.IO, reporting progress through an
 * ExtractProgressListener at stage 0 so the dialog shows download text.
 */
class DownloadVideoTask(
    private val path: String,
    private val file: File,
    private val fileSize: Long,
    private val activity: VideoExtractAudioActivity,
    private val listener: ProgressDialog
) {
    suspend fun execute() {
        // This local shadows the dialog property, so after this line the dialog is reached only
        // through the listener.
        val listener = ExtractProgressListener(activity, listener, 0)
        // execute suspends until download returns.
        withContext(Dispatchers.IO) { FileDownloader(path, file, listener, fileSize).download() }
    }
}
