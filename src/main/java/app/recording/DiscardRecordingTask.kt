/*
 * Discards a recording from the result page by running a local cleaner off the main thread, then
 * confirming and closing the page. Any exception from the cleaner is caught here and shown to the
 * user instead.
 */
package app.recording

import android.util.Log
import android.widget.Toast
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 放弃录音-任务
 */
class DiscardRecordingTask(
    private val activity: RecordingFileResultActivity
) {
    suspend operator fun invoke() {
        try {
            // 执行本地数据删除
            withContext(Dispatchers.IO) {
                // This runs on the IO dispatcher, and an exception thrown here comes back through
                // withContext, so the toast and finish below are skipped.
                LocalRecordingCleaner(activity).invoke()
            }
            
            Toast.makeText(activity, "已放弃", Toast.LENGTH_SHORT).show()
            // The page closes only after a successful cleanup; on failure it stays open so the
            // user can try again.
            activity.finish()
        } catch (e: Exception) {
            Log.e("RecordingFileResult", "[结果页面] 删除本地数据失败", e)
            Toast.makeText(activity, "删除失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
