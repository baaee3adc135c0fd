/*
 * Checks a home-screen audio Uri and, if it passes, opens the import screen with its duration.
 * Quota, readability and length checks run in that order, with file reads on the IO dispatcher.
 */
package app.tasks

import android.net.Uri
import android.util.Log
import android.widget.Toast
import app.voice.DialogHelper
import app.voice.LimitsConfigManager
import com.solvenia.vv.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 首页所选音频处理:
 * - 通过 checkVoiceQuota 检查后读取音频时长
 * - 校验文件可识别及最大时长后打开录音页面
 */
class AudioImportProcessor(private val activity: MainActivity, private val uri: Uri) {

    suspend fun process() {
        try {
            if (!activity.checkVoiceQuota()) return
            // Reads the duration on the IO dispatcher and divides it by 1000 to get seconds. A
            // result of zero or below means the duration is unknown.
            val durationSeconds = withContext(Dispatchers.IO) {
                UriDurationLambda(activity, uri)() / 1000
            }
            // The readability probe runs only when no duration was found. A readable file with an
            // unknown duration still goes on to import.
            if (durationSeconds <= 0 && !withContext(Dispatchers.IO) {
                    UriReadableCheck(activity, uri).isReadable()
                }) {
                Toast.makeText(
                    activity,
                    "无法识别当前文件，文件可能已损坏，请更换其他文件",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            val limitsConfigManager = LimitsConfigManager.getInstance(activity)
            val maxDurationSeconds = limitsConfigManager.getMaxRecordingDurationSeconds()

            // The positive-duration guard lets unknown-duration files skip the limit. For 5400
            // seconds against a 3600 limit, the toast reports 90 and 60 minutes.
            if (durationSeconds > 0 && durationSeconds > maxDurationSeconds) {
                Toast.makeText(
                    activity,
                    "录音文件过长（${durationSeconds / 60}分钟），最大支持${maxDurationSeconds / 60}分钟",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            activity.startActivity(
                DialogHelper.createImportIntent(
                    activity,
                    uri,
                    durationSeconds.toInt(),
                    "通用录音",
                    null,
                    false
                )
            )
        } catch (e: Exception) {
            Log.e("MainActivity", "首页所选音频处理失败", e)
            // The activity may have closed while this coroutine was suspended, so the error toast
            // is shown only while it is still alive.
            if (!activity.isFinishing && !activity.isDestroyed) {
                Toast.makeText(
                    activity,
                    "处理录音文件失败，请重试",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
