/*
 * Validates a picked audio file on Dispatchers.IO. Back on the calling context, it either opens
 * the next screen and closes the picker, shows the returned text, or offers the quota dialog. Any
 * failure becomes a retry toast.
 */
package app.recording

import android.net.Uri
import android.view.View
import android.widget.Toast
import app.tasks.PermissionStrings
import app.voice.ConversionResult
import app.voice.DialogHelper
import app.voice.NavigateAction
import app.voice.QuotaInsufficient
import app.voice.TextMessage
import app.voice.ValidateVoiceFileAction
import com.solvenia.vv.ui.voice.AudioFilePickActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AudioFileProcessor(private val activity: AudioFilePickActivity, private val uri: Uri) {
    suspend fun process() {
        try {
            // A result that is not a ConversionResult makes the cast throw, and the catch below
            // handles it.
            val r = withContext(Dispatchers.IO) { ValidateVoiceFileAction(activity, uri, activity.transcriptionScenario)() } as ConversionResult
            when (r) {
                is NavigateAction -> {
                    activity.startActivity(r.intent)
                    activity.finish()
                }
                is TextMessage -> Toast.makeText(activity, r.text, Toast.LENGTH_LONG).show()
                is QuotaInsufficient -> {
                    // Seconds become whole minutes by integer division: 90 gives 1 and 59 gives 0.
                    DialogHelper.showQuotaDialog(activity, r.remainingSeconds / 60, fromFilePick = true, onWatchAd = PermissionStrings.watchAdHandler, onPurchase = AudioFilePickAction(activity, 0), onCancel = PermissionStrings.cancelHandler)
                }
                else -> {}
            }
        } catch (e: Exception) {
            Toast.makeText(activity, "处理录音文件失败，请重试", Toast.LENGTH_LONG).show()
        } finally {
            // Once finish has run, the overlay and the processing flag are left as they are.
            if (!activity.isFinishing) {
                activity.processingOverlay.visibility = View.GONE
                activity.processing = false
            }
        }
    }
}
