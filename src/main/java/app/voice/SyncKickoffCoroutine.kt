/*
 * Builds SsmlParams from the given QuotaManager on Dispatchers.IO, suspending the caller until
 * that finishes.
 */
package app.voice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SyncKickoffCoroutine(private val manager: QuotaManager) {
    suspend fun kickoff() {
        QuotaManager.Companion.initialized

        // 在 IO 线程执行
        withContext(Dispatchers.IO) {
            SsmlParams(manager)
        }
    }
}
