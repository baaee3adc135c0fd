/*
 * Simulates a file upload for the progress screen. It reads the file's size, then over 20 steps of
 * 150 ms each reports percent and byte counts on the main thread, and finally runs the completion
 * step. Any exception clears the activity's uploading flag and shows an error dialog.
 */
package app.document.analysis

import android.net.Uri
import com.solvenia.vv.ui.document.DocumentUploadProgressActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 上传进度协程
 */
class UploadProgressCoroutine(
    private val activity: DocumentUploadProgressActivity,
    private val uri: Uri
) {
    suspend fun run() {
        try {
            // 获取文件大小，失败时按 0 处理
            val fileSize = try {
                // A missing descriptor or a failure gives a size of 0, and the simulated progress
                // still runs.
                activity.contentResolver.openFileDescriptor(uri, "r")?.use {
                    it.statSize
                } ?: 0L
            } catch (e: Exception) {
                0L
            }

            // 模拟上传进度，分 20 步更新
            val totalSteps = 20
            // Integer division drops the remainder, so the last step can report less than
            // fileSize. For example, 1005 bytes gives 50 per step and 1000 at step 20.
            val bytesIncrement = fileSize / totalSteps

            for (step in 1..totalSteps) {
                // 每步等待 150ms
                delay(150L)

                // 计算当前进度百分比
                val progress = (step * 100) / totalSteps
                val uploadedBytes = step * bytesIncrement

                withContext(Dispatchers.Main) {
                    UploadProgressUpdateCoroutine(activity, progress, uploadedBytes, fileSize).run()
                }
            }

            // 上传完成
            withContext(Dispatchers.Main) {
                UploadCompleteCoroutine(activity, uri).run()
            }

        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                activity.uploading = false
                activity.showErrorDialog("上传失败: " + e.message)
            }
        }
    }
}
