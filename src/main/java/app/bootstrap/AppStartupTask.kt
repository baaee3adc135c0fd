/*
 * Resolves QuotaManager through ServiceLookupLambda index 7 and calls updateQuotaAsync with
 * shouldRefresh true, swallowing any exception from the lookup or the call.
 */
package app.bootstrap

import app.voice.QuotaManager
import com.solvenia.vv.QuickNoteApplication

// 更新配额信息
class AppStartupTask(private val application: QuickNoteApplication) {
    suspend fun run() {
        try {
            val quotaManager by kotlin.lazy(kotlin.LazyThreadSafetyMode.SYNCHRONIZED, ServiceLookupLambda(application, 7))
            (quotaManager as QuotaManager).updateQuotaAsync(shouldRefresh = true)
        } catch (e: Exception) {
            // 忽略
        }
    }
}
