/*
 * Loads pending notes through the TranscriptionManager for the quota manager's context.
 */
package app.voice

class SessionStartLambda(private val quotaManager: QuotaManager) {
    suspend fun run(): Any? {
        return TranscriptionManager.getInstance(quotaManager.context).loadPendingNotes()
    }
}
