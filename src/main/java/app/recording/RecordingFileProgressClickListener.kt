/*
 * Maps a click on the recording progress screen to one of several fixed actions, chosen by the
 * integer passed in when the listener is built.
 */
package app.recording

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.login.ActivityNavigationAction
import app.voice.DialogHelper
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import kotlinx.coroutines.launch

class RecordingFileProgressClickListener(
    private val activity: RecordingFileProgressActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // 0 retries transcription, 1 opens the upgrade dialog, 4 closes the screen, and 2, 3, 5 or
        // any other value return home.
        when (action) {
            0 -> {
                val fileId = activity.recordingFileId
                // Retrying needs the file id, so without it the screen shows an error and no
                // coroutine is started.
                if (fileId == null) {
                    Log.e("RecordingFileProgress", "[进度页面] 重试转录失败：缺少recordingFileId")
                    activity.showError("重试失败：缺少文件信息")
                } else {
                    // The retry runs in the activity's lifecycle scope, so it is cancelled if the
                    // activity is destroyed.
                    activity.lifecycleScope.launch {
                        activity.retryTranscription(fileId)
                    }
                }
            }
            1 -> DialogHelper.showUpgradeDialog(
                activity,
                ActivityNavigationAction(activity, 12)
            )
            2, 3, 5 -> activity.returnToHome()
            4 -> activity.finish()
            else -> activity.returnToHome()
        }
    }
}
