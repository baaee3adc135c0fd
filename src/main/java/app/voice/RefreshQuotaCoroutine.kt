package app.voice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the pending notes through the TranscriptionManager.
 */
suspend fun refreshQuotaCoroutine(quotaManager: QuotaManager) = withContext(Dispatchers.IO) {
    // Runs on the IO dispatcher, so loading never blocks the caller's thread.
    val repository = TranscriptionManager.getInstance(quotaManager.context)
    repository.loadPendingNotes()
}
