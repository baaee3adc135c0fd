/*
 * Handles two kinds of activity result with one callback type. Mode 0 takes a picked file, checks
 * its name and size, and hands it to the activity to import. Any other mode treats the result as a
 * permission grant and only reacts to a denial.
 */
package app.recording

import android.app.Activity
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.voice.AudioFileUtils
import com.solvenia.vv.ui.voice.RecordingFileActivity

/**
 * @Type RecordingFilePickCallback
 * @Desc 文件选择器结果/权限请求结果的回调。
 */
class RecordingFilePickCallback(
    private val activity: RecordingFileActivity,
    private val mode: Int  // 0 = file picker, 1 = permission
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(o: Any?) {
        when (mode) {
            0 -> {  // 文件选择回调
                // The cast runs outside the try, so a payload in mode 0 that is not an
                // ActivityResult throws.
                val result = o as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.data?.let { uri ->
                        try {
                            val fileName = activity.getFileName(uri)
                            val fileSize = activity.getFileSize(uri)

                            // 使用 AudioFileUtils 验证文件名
                            if (!AudioFileUtils.isSupportedAudioName(fileName)) {
                                val formatMsg = AudioFileUtils.getUnsupportedFormatMessage(activity)
                                activity.showError(formatMsg)
                                return
                            }
                            // 检查单文件体积
                            val maxSize = activity.limits.getMaxRecordingFileSizeBytes()
                        // A size equal to the limit is accepted; only larger files are rejected.
                        if (fileSize > maxSize) {
                            // Two divisions by 1024 turn the byte limit into MB for the message,
                            // so 104857600 reads as 100.
                            val maxSizeMB = maxSize / 1024 / 1024
                            activity.showError("文件过大，最大支持 ${maxSizeMB}MB")
                            return
                        }
                            // 显示文件信息
                            activity.selectedUri = uri
                            activity.onFileSelected()
                            // 开始导入
                            activity.startImport()
                        } catch (e: Exception) {
                            // A failure while reading the name or size, or during selection and
                            // import, is shown as an error that includes the exception message.
                            Log.w("RecordingFile", "[文件选择] 处理文件失败", e)
                            activity.showError("文件处理失败: ${e.message}")
                        }
                    }
                }
            }
            else -> {  // 文件权限请求回调
                val granted = o as Boolean
                if (!granted) {
                    Toast.makeText(activity, "需要音频访问权限才能浏览文件", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
