/*
 * Runs the quota manager's calculateCanRecord for the given duration on the IO dispatcher and
 * turns any exception into false.
 */
package app.voice

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 暂停录音任务
 */
private class RecordingPauseTask(
    private val duration: Long,
    private val quotaManager: QuotaManager
) {
    suspend fun run(): Boolean {
        return try {
            // The calculation is moved off the caller's thread, and its Boolean result is returned
            // as the task result.
            withContext(Dispatchers.IO) {
                quotaManager.calculateCanRecord(duration)
            }
        } catch (e: Exception) {
            Log.e(TAG, "暂停录音失败", e)
            false
        }
    }

    companion object {
        private const val TAG = "QuotaManagerV2"
    }
}
