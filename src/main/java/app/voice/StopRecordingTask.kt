/*
 * Stops recording by updating the quota on the IO dispatcher, then tries to sync it with the
 * server. stop() returns false only when handleQuotaStop reports failure or an exception is
 * thrown; a failed server sync still returns true after the quota is marked as unsynced.
 */
package app.voice

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 停止录音并同步配额的任务
 */
class StopRecordingTask(
    private val recorder: QuotaManager,
    private val duration: Long
) {
    /**
     * @return 是否成功
     */
    suspend fun stop(): Boolean {
        try {
            val handleOk = withContext(Dispatchers.IO) {
                recorder.handleQuotaStop(duration)
            }
            // When the local stop fails, no sync is attempted.
            if (!handleOk) return false

            // 同步云端
            val serverSynced = withContext(Dispatchers.IO) {
                syncQuotaCoroutine(recorder)
            }

            if (!serverSynced) {
                // 同步失败：仅标记未同步
                recorder.syncQuota(false)
            } else {
                // 同步成功：标记已同步并重置计数，再从服务器刷新余额
                recorder.syncQuota(true)
                // Counters are reset and the remote balance is fetched only after a successful
                // sync; these calls run on the caller's dispatcher, not on IO.
                recorder.resetAbnormalCounters()
                recorder.fetchRemoteQuota()
            }

            return true
        } catch (e: Exception) {
            Log.e("QuotaManagerV2", "停止录音失败", e)
            return false
        }
    }
}
