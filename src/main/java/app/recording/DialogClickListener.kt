/*
 * Routes a dialog button press to one of two actions chosen by the constructor's type code:
 * handing a recording file to the result screen, or opening an update package's download address
 * in a viewer. The listener keeps no state beyond its three constructor values, and which payload
 * class is expected depends on type.
 */
package app.recording

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.solvenia.vv.data.model.AppVersionConfig
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import java.io.File

/**
 * 对话框点击监听：处理录音文件，或打开 APK 下载链接。
 */
class DialogClickListener(
    private val payload: Any,
    private val type: Int,
    private val activity: Activity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Type 0 opens the file and type 1 shares it; any other type needs an
        // AppVersionConfig payload. A mismatched payload or activity throws ClassCastException.
        when (type) {
            0 -> (activity as RecordingFileResultActivity).shareOrOpenFile(payload as File, isShare = false)
            1 -> (activity as RecordingFileResultActivity).shareOrOpenFile(payload as File, isShare = true)
            else -> {
                val versionConfig = payload as AppVersionConfig
                val apkDownloadUrl = versionConfig.apkDownloadUrl
                // A null or whitespace-only address is only logged, and no intent is sent.
                if (apkDownloadUrl.isNullOrBlank()) {
                    Log.e("VersionChecker", "APK下载地址为空")
                } else {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(apkDownloadUrl))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        // If no app can handle the URL, startActivity throws
                        // ActivityNotFoundException; it is logged here so the click does not
                        // crash.
                        Log.e("VersionChecker", "打开下载链接失败", e)
                    }
                }
            }
        }
    }
}
