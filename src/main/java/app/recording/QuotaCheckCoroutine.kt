/*
 * Decides whether the user may pick an audio file: it reads remaining quota from the activity's
 * view model and refreshes it, then launches the pick intent through pickLauncher or shows a
 * dialog whose action navigates with code 11, falling back to the picker on any exception.
 */
package app.recording

import android.util.Log
import app.login.ActivityNavigationAction
import app.voice.AudioFileUtils
import app.voice.DialogHelper
import com.solvenia.vv.ui.voice.RecordingFileActivity

/**
 * 配额检查与文件选择协程任务
 */
class QuotaCheckCoroutine(
    private val activity: RecordingFileActivity
) {
    suspend fun run() {
        try {
            val hasQuota = activity.viewModel.hasRemainingQuota()
            // The decision uses the value read before this refresh call, not the refreshed one.
            activity.viewModel.fetchRemainingQuota()
            if (hasQuota) {
                val pickIntent = AudioFileUtils.createDefaultPickIntent(activity, false, null, 14)
                activity.pickLauncher.launch(pickIntent)
            } else {
                DialogHelper.showDialog(activity, ActivityNavigationAction(activity, 11))
            }
        } catch (e: Exception) {
            Log.e("RecordingFile", "[配额检查] 检查配额异常", e)
            // 异常情况下也允许继续
            val pickIntent = AudioFileUtils.createDefaultPickIntent(activity, false, null, 14)
            activity.pickLauncher.launch(pickIntent)
        }
    }
}
