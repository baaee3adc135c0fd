/*
 * Looks up a local recording file through the activity and either shares it or shows the export
 * success dialog, with a progress dialog shown during the lookup.
 */
package app.recording

import android.widget.Toast
import app.dialog.ProgressDialog
import app.voice.CancellationUtils
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import java.util.concurrent.CancellationException

/**
 * 导出或分享录音
 */
class ExportRecordingTask(private val activity: RecordingFileResultActivity,private val filePath: String,private val share: Boolean ) {

    suspend fun execute() {
        try {
            // 显示加载对话框
            val progressDialog = ProgressDialog(activity)
            progressDialog.show()
            progressDialog.setProgress(0, "正在准备录音文件...")

            try {
                val audioFile = activity.getLocalRecordingFile(activity, filePath)
                // A null result or a file that no longer exists both end with the "no file" toast.
                if (audioFile != null && audioFile.exists()) {
                    if (share) {
                        activity.shareOrOpenFile(audioFile, true)
                    } else {
                        activity.showExportSuccessDialog(audioFile, false)
                    }
                } else {
                    Toast.makeText(activity, "暂无录音文件可导出", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // 关闭加载对话框
                progressDialog.dismiss()
            }
        } catch (cancel:CancellationException){
            // Coroutine cancellation is rethrown so it propagates instead of showing a failure
            // toast.
            throw cancel
        }catch (e: Exception) {
            // Other exceptions that CancellationUtils recognises as cancellation end silently.
            if(CancellationUtils.isCancelledException(e)){
                return
            }
            Toast.makeText(activity, "导出失败: " + e.message, Toast.LENGTH_SHORT).show()
        }
    }
}
