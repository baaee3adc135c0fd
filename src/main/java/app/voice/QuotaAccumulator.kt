/*
 * On each timer tick, charges 60 seconds to both the total and the abnormal voice usage kept in
 * QuotaManager's preferences. It also stamps the update and end times and marks the local quota as
 * changed. It then runs SessionStartLambda and waits for it, returning false only if something
 * throws.
 */
package app.voice

import android.util.Log
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import kotlinx.coroutines.runBlocking

/**
 * 配额累加处理器（定时器触发时使用）
 */
class QuotaAccumulator(
    private val quotaManager: QuotaManager
) {

    fun accumulate(): Boolean {
        try {
            val currentUsed = quotaManager.prefs.getLong("voice_used", 0L)
            // A fixed 60 per call, so a used count of 120 becomes 180.
            val newUsed = currentUsed + 60L
            val currentAbnormalUsed = quotaManager.prefs
                .getLong("abnormal_voice_used", 0L)
            val newAbnormalUsed = currentAbnormalUsed + 60L
            val currentTime = System.currentTimeMillis()

            quotaManager.prefs.edit()
                .putLong("voice_used", newUsed)
                .putLong("abnormal_voice_used", newAbnormalUsed)
                .putLong("abnormal_voice_used_last_update_time", currentTime)
                .putLong("abnormal_end_time", currentTime)
                .apply()
            quotaManager.markLocalQuotaMutated()

            // 刷新 VoiceNote 字符数（使用 runBlocking 以获取返回值）
            val voiceNoteEntity: LocalVoiceNoteEntity? = runBlocking {
                // runBlocking holds the calling thread until the lambda finishes. An exception
                // from it reaches the catch, but the preference writes above have already been
                // applied by then.
                SessionStartLambda(quotaManager).run() as LocalVoiceNoteEntity?
            }
            voiceNoteEntity?.charCount

            return true
        } catch (e: Exception) {
            Log.e("QuotaManagerV2", "定时器配额累加失败", e)
            return false
        }
    }
}
