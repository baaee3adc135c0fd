/*
 * Wipes cached quota state by removing sync timestamps, clearing all quota prefs and then writing
 * zeroed usage counters and an unset cached flag. It returns the result of a forced quota refresh.
 */
package app.voice

class QuotaResetLambda(private val manager: QuotaManager) {
    suspend fun run(): Any? {
        manager.prefs.edit().remove("last_sync_time").remove("local_quota_mutated_at").apply()
        manager.clearAllQuotaPrefs()
        manager.prefs.edit()
            .putLong("voice_used", 0).putInt("document_used", 0)
            .putLong("voice_file_used", 0).putInt("text_to_speech_used", 0)
            .putBoolean("quota_cached", false).apply()
        return manager.updateQuotaAsync(shouldRefresh = true)
    }
}
