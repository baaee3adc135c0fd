/*
 * Charges 60 to the voice quota when a recording starts and returns whether the charge went
 * through. The quota check runs on the IO dispatcher; if allowed, voice_used and
 * abnormal_voice_used each grow by 60, three time keys get one shared timestamp, and the manager
 * is told local quota changed.
 */
package app.voice

import android.util.Log
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class QuotaConsumeLambda(private val quotaManager: QuotaManager) {
    suspend fun run(): Boolean {
        try {
            val allowed = withContext(Dispatchers.IO) {
                VoiceQuotaCheckLambda(60L, quotaManager).run()
            }
            if (!allowed) return false
            
            // Example: a stored voice_used of 120 becomes 180; a missing key counts as 0.
            val currentUsed = quotaManager.prefs.getLong("voice_used", 0L)
            val currentAbnormal = quotaManager.prefs.getLong("abnormal_voice_used", 0L)
            val nowMs = System.currentTimeMillis()
            quotaManager.prefs.edit()
                .putLong("voice_used", currentUsed + 60L)
                .putLong("abnormal_voice_used", currentAbnormal + 60L)
                .putLong("abnormal_voice_used_last_update_time", nowMs)
                .putLong("abnormal_start_time", nowMs)
                .putLong("abnormal_end_time", nowMs)
                .apply()
            quotaManager.markLocalQuotaMutated()
            (runBlocking { SessionStartLambda(quotaManager).run() } as LocalVoiceNoteEntity?)?.charCount
            return true
        } catch (e: Exception) {
            Log.e("QuotaManagerV2", "录音开始配额消耗失败", e)
            return false
        }
    }
}
