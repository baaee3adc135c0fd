/*
 * Imports a picked audio file and opens the text-to-speech progress page for it. The value from
 * getSize is read on the IO dispatcher. If it is zero or less, the file is checked for
 * readability, and the task stops with a toast when it cannot be read. The stream size is then
 * checked against the configured byte limit. Only a file within that limit starts
 * TextToSpeechProgressActivity.
 */
package app.recording

import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import app.voice.LimitsConfigManager
import com.solvenia.vv.ui.voice.TextToSpeechFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 导入音频文件任务
 * 
 * 处理从系统文件选择器中选中的音频：
 * 1. 读取音频时长，读取不到时校验文件可读性
 * 2. 检查文件大小限制
 * 3. 启动进度页面
 * 
 * @property fragment TextToSpeechFragment 实例
 * @property uri 选中的音频文件 Uri
 */
internal class AudioImportTask(
    private val fragment: TextToSpeechFragment,
    private val uri: Uri
) {
    suspend fun run() {
        try {
            val limitsManager = LimitsConfigManager.getInstance(fragment.requireContext())
            // This value is kept and sent to the progress page. A result of zero or below does not
            // stop the task; it only triggers the readability check.
            val estimatedDuration = withContext(Dispatchers.IO) {
                getSize(fragment, uri)
            }

            if (estimatedDuration <= 0) {
                val readable = withContext(Dispatchers.IO) {
                    isReadableUri(fragment, uri)
                }
                if (!readable) {
                    // requireContext throws when the fragment is detached, so the toast is shown
                    // only while the fragment is still attached.
                    if (fragment.isAdded) {
                        Toast.makeText(
                            fragment.requireContext(),
                            "无法识别当前文件，文件可能已损坏，请更换其他文件",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    return
                }
                uri.toString()
            }
            val limitsConfig = limitsManager.getConfig()
            // If there is no config or the field is null, the limit falls back to 50 MB, which is
            // 52,428,800 bytes.
            val textToSpeechFileMaxSizeBytes =
                limitsConfig?.textToSpeechFileMaxSizeBytes ?: (50L * 1024 * 1024)

            val fileSize = withContext(Dispatchers.IO) {
                readStreamSize(fragment, uri)
            }

            if (fileSize > textToSpeechFileMaxSizeBytes) {
                // Integer division truncates. A 52,428,800-byte limit shows as 50MB, while a
                // 10,000,000-byte limit shows as 9MB.
                val maxSizeMB = textToSpeechFileMaxSizeBytes / (1024 * 1024)
                Toast.makeText(
                    fragment.requireContext(),
                    "文件过大，最大支持${maxSizeMB}MB",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            // 跳转进度页
            val intent = Intent(fragment.requireContext(), TextToSpeechProgressActivity::class.java)
            intent.putExtra("file_uri", uri.toString())
            // This passes the getSize value as an Int. After the readability path it is still the
            // non-positive value.
            intent.putExtra("file_duration", estimatedDuration.toInt())
            fragment.startActivity(intent)
        } catch (e: Exception) {
            // Any exception from the steps above ends here. That includes requireContext failing
            // when the fragment is detached. The exception is logged, and a toast is shown only if
            // the fragment is attached.
            Log.e("TextToSpeechFragment", "处理录音文件失败", e)
            if (fragment.isAdded) {
                Toast.makeText(
                    fragment.requireContext(),
                    "处理录音文件失败",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
