/*
 * Handles clicks on the progress screen's buttons by retrying transcription, closing the screen or
 * polling progress.
 */
package app.tts

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity
import kotlinx.coroutines.launch

// index selects which button of the progress screen this listener serves
class ProgressClickHandler(private val activity: TextToSpeechProgressActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) { when (index) {
        0 -> {
            // The retry runs in lifecycleScope, so it is cancelled when the activity is destroyed.
            // With no recordingFileId, the failure is logged and shown to the user instead.
            activity.recordingFileId?.let { fileId ->
                activity.lifecycleScope.launch { RetryTranscriptionTask(activity, fileId).run() }
            } ?: run { Log.e("TextToSpeechProgress", "[进度页面] 重试转录失败：缺少recordingFileId"); activity.showError("重试失败：缺少文件信息") }
        }
        1 -> { activity.finish() }
        // Index 2, and any index other than 0 or 1, polls progress.
        2 -> { activity.pollProgress() }
        else -> { activity.pollProgress() }
    } }
}
