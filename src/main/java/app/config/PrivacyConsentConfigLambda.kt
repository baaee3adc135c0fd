/*
 * Requests a forced remote config fetch and hands a successful response to applyResponse; a failed
 * Result or a thrown exception is only logged, so invoke never reports an error to its caller.
 */
package app.config

import android.util.Log

internal class PrivacyConsentConfigLambda(
    private val repository: ConfigManager
) {

    suspend operator fun invoke() {
        try {
            repository.fetchRemote(forceRefresh = true)
                .onSuccess { response ->
                    repository.applyResponse(response)
                }
                .onFailure { error ->
                    Log.e("ConfigManager", "❌ 隐私同意后配置获取失败: ${error.message}")
                }
        } catch (e: Exception) {
            Log.e("ConfigManager", "❌ 隐私同意后配置获取异常", e)
        }
    }
}
