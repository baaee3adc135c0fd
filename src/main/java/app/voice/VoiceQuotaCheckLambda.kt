package app.voice

/** Whether at least [seconds] of voice recording quota remain. */
class VoiceQuotaCheckLambda(private val seconds: Long, private val quotaManager: QuotaManager) {
    fun run(): Boolean = quotaManager.getQuotaInfo().voiceQuota.remaining >= seconds
}
