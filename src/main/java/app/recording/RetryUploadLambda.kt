/*
 * Retries by asking again for the status of the activity's taskId rather than uploading the file
 * again.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.remote.dto.RecordingFileTranscriptionDTO
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity

/**
 * RetryUploadLambda
 * Fetches the transcription status again and shows the result or an error.
 */
class RetryUploadLambda(private val activity: RecordingFileProgressActivity) {
    suspend fun invoke() {
        // taskId must be set before invoke; if it is null, !! throws.
        val storedUri = activity.taskId!!
        val result: RecordingFileTranscriptionDTO? = activity.fetchStatus(storedUri)
        // A null status is treated as final: an error is logged and shown, with no further retry.
        if (result != null) {
            activity.showResult(result, true)
        } else {
            Log.e("RecordingFileProgress", "[\u8fdb\u5ea6\u9875\u9762] \u91cd\u8bd5\u5931\u8d25\uff1a\u65e0\u6cd5\u83b7\u53d6\u72b6\u6001\u4e14\u6ca1\u6709fileUri")
            activity.showError("\u65e0\u6cd5\u91cd\u65b0\u4e0a\u4f20\uff0c\u8bf7\u8fd4\u56de\u91cd\u65b0\u9009\u62e9\u6587\u4ef6")
        }
    }
}
