/*
 * Sends the speaker-display setting to the server off the main thread. Only when both the HTTP
 * status and the body report success does it store the new state and redraw the transcript list.
 */
package app.recording

import android.util.Log
import android.widget.Toast
import app.dialog.LoadingDialog
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 执行 Recording File Result Refresh 的独立逻辑。
 */
suspend fun RecordingFileResultActivity.refreshRecordingFileResult(enabled: Boolean, loadingDialog: LoadingDialog, taskUid: String) {
        try {
            val updateResponse = withContext(Dispatchers.IO) {
                SpeakerDisplayUpdater2(this@refreshRecordingFileResult, taskUid, enabled).run()
            }

            // On any failure speakerDisplayEnabled keeps its old value.
            if (updateResponse.isSuccessful && updateResponse.body()?.isSuccess() == true) {
                speakerDisplayEnabled = enabled
                refreshTranscriptAdapter()
            } else {
                Toast.makeText(this, "更新失败，请重试", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("RecordingFileResult", "切换人物识别展示失败", e)
            Toast.makeText(this, "更新失败: ${e.message}", Toast.LENGTH_SHORT).show()
        } finally {
            // Runs after success, failure and exception alike, releasing the toggle guard and the
            // dialog. The switch is re-enabled only while the activity is neither finishing nor
            // destroyed.
            isSpeakerToggling = false
            loadingDialog.dismiss()
            if (!isFinishing && !isDestroyed) {
                binding.speakerSwitch.isEnabled = true
            }
        }
}
