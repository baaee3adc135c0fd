/*
 * Queries the transcription status once per poll call and reports the outcome to the progress
 * activity. A successful response carrying data resets activity.retryCount and passes the data to
 * showResult. Missing data, a failed response or any exception leads to showFailure.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity

class TranscriptionStatusPoller(
    private val activity: RecordingFileProgressActivity,
    private val transcriptionId: String
) {

    suspend fun poll() {
        try {
            val resp = activity.apiService.getTranscriptionStatus(transcriptionId)
            // Success needs both a successful HTTP response and isSuccess() on the body. Otherwise
            // the logged message falls back to a fixed text.
            if (resp.isSuccessful && resp.body()?.isSuccess() == true) {
                val data = resp.body()?.data
                if (data != null) {
                    val status = data.transcriptionStatus

                    // Reset the retry counter and hand the result to the activity, whatever the status
                    activity.retryCount = 0
                    activity.showResult(data, false)

                } else {
                    activity.showFailure()
                }
            } else {
                val err = resp.body()?.message ?: "获取状态失败"
                Log.e("RecordingFileProgress", "[进度页面] 查询转录状态失败: $err")
                activity.showFailure()
            }
        } catch (e: Exception) {
            Log.e("RecordingFileProgress", "[进度页面] 查询转录状态异常: ${e.message}", e)
            activity.showFailure()
        }
    }
}
