/*
 * Builds a QuotaInfo snapshot from the user quota held by the ConfigManager behind
 * quotaRepository, caches it on the QuotaManager and returns it. Voice amounts are kept in minutes
 * and turned into seconds, and document counts are used as they are. The text-to-speech quota is
 * fetched on the IO dispatcher when logged in, otherwise it comes from local values.
 */
package app.voice

import app.config.ConfigManager
import com.solvenia.vv.data.repository.DocumentQuota
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.data.repository.TextToSpeechQuota
import com.solvenia.vv.data.repository.VoiceQuota
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class QuotaInfoLoader(private val quotaManager: QuotaManager) {
    suspend fun load(): QuotaInfo {
        val initialized = QuotaManager.initialized
        // Without a user quota, the manager's current quotaInfo is returned as is and nothing is
        // cached.
        val userQuota = (quotaManager.quotaRepository.value as ConfigManager).userQuota ?: return quotaManager.quotaInfo
        // Minutes become seconds: 120 total and 30 used give 7200 and 1800, so 5400 remain.
        val totalSeconds = userQuota.voiceMinutesTotal.toLong() * 60L
        val usedSeconds = userQuota.voiceMinutesUsed.toLong() * 60L
        val totalDocNum = userQuota.documentCountTotal
        val usedDocNum = userQuota.documentCountUsed
        // The file quota falls back to the general voice total when there is no file-specific
        // total, and used falls back to 0.
        val totalFileSeconds = (userQuota.voiceFileMinutesTotal ?: userQuota.voiceMinutesTotal).toLong() * 60L
        val usedFileSeconds = (userQuota.voiceFileMinutesUsed ?: 0L).toLong() * 60L
        val totalDurationMin = userQuota.voiceMinutesTotal
        val usedDurationMin = userQuota.voiceMinutesUsed
        val voiceQuota = VoiceQuota(
            used = usedSeconds,
            total = totalSeconds,
            remaining = totalSeconds - usedSeconds
        )
        val documentQuota = DocumentQuota(
            used = usedDocNum,
            total = totalDocNum,
            remaining = totalDocNum - usedDocNum
        )
        // The reset time is always 30 days after this call (2,592,000,000 ms), so it moves forward
        // on every load.
        val resetEpoch = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000
        val voiceFileQuota = VoiceQuota(
            used = usedFileSeconds,
            total = totalFileSeconds,
            remaining = totalFileSeconds - usedFileSeconds
        )
        // 已登录时在 IO 线程获取文字转语音额度，未登录时使用本地配置
        val isLoggedIn = (quotaManager.syncRepository.value as ConnectionState).isLoggedIn
        val textToSpeechQuota = if (isLoggedIn) {
            withContext(Dispatchers.IO) { TtsQuotaFetcher(quotaManager) }
        } else {
            // For example, with no user values and a config limit of 10, used is 0 and remaining
            // is 10.
            val tePerd = userQuota.textToSpeechTotal
                ?: (quotaManager.quotaRepository.value as ConfigManager).textToSpeechLimit
            val teUsed = userQuota.textToSpeechUsed
                ?: 0
            TextToSpeechQuota(used = teUsed, total = tePerd, remaining = tePerd - teUsed)
        }

        val info = QuotaInfo(
            voiceQuotaEligible = voiceQuota,
            documentQuota = documentQuota,
            resetAt = resetEpoch,
            isFirstGift = true,
            voiceFileQuota = voiceFileQuota,
            textToSpeechQuota = textToSpeechQuota
        )
        // The snapshot is cached before it is returned, so the next call with no user quota gets
        // this value back.
        quotaManager.cacheQuotaInfo(info)
        return info
    }
}
