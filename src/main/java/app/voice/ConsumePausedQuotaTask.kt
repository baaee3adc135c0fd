/*
 * Adds amount to the stored normal voice usage total and returns true, or logs the exception and
 * returns false when reading or writing the preferences throws.
 */
package app.voice

import android.util.Log

/**
 * 录音暂停时扣减配额
 * 将 amount 累加到已使用的普通语音配额
 */
class ConsumePausedQuotaTask(
    private val amount: Long,
    private val quotaStore: QuotaManager
) {
    suspend operator fun invoke(): Boolean {
        return try {
            val currentUsed = quotaStore.prefs.getLong("normal_voice_used", 0L)
            // apply() saves in the background, but later reads see the new total at once; for
            // example, used 120 plus amount 30 stores 150.
            quotaStore.prefs.edit().putLong("normal_voice_used", currentUsed + amount).apply()
            true
        } catch (e: Exception) {
            Log.e("QuotaManagerV2", "暂停时配额消耗失败", e)
            false
        }
    }
}
