/*
 * Loads the app's secure configuration, returning a stored copy under six hours old unless a
 * forced refresh is requested, and otherwise posting a device fingerprint and timestamp to the
 * config API. The server's payload is decrypted with a key derived from that same timestamp and
 * fingerprint, then saved, cached on the repository and returned. Shared preferences hold the last
 * update time and a retry counter with its timestamp; failed network attempts bump the counter
 * through recordRetry and success resets it. Transport failures, exceptions and the retry cooldown
 * fall back to the stored config, while a bad server code or failed decryption returns a failure
 * directly.
 */
package app.config

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import app.voice.DeviceFingerprintManager
import com.solvenia.vv.data.model.AppConfigResponse
import com.solvenia.vv.data.model.SecureConfigRequest

internal class FetchSecureConfigLambda(
    private val forceRefresh: Boolean,
    private val repository: ConfigManager
) {

    /**
     * Returns a Result rather than throwing for ordinary errors; only cancellation propagates out.
     */
    suspend operator fun invoke(): Result<AppConfigResponse> {
        return try {
            if (!forceRefresh) {
                // A missing timestamp reads as 0, so the elapsed time is huge and the cache
                // shortcut is skipped.
                val lastUpdateTime = repository.prefs.getLong("last_update_time", 0L)
                val timeSinceLastUpdate = System.currentTimeMillis() - lastUpdateTime

                // Cache is fresh for up to 21600000 ms (six hours); e.g. an update 5 hours ago
                // returns the stored config with no request, but a null cache still falls through
                // to the network.
                if (timeSinceLastUpdate <= 21600000L) {
                    val cachedConfig = repository.loadLocalConfig()
                    if (cachedConfig != null) {
                        return Result.success(cachedConfig)
                    }
                }
            }

            if (!forceRefresh) {
                // With three or more recorded failures, a call within 300000 ms (five minutes) of
                // the last one never reaches the network; e.g. retryCount 3 and the last failure 2
                // minutes ago yields only the cache or an error.
                val retryCount = repository.prefs.getInt("retry_count", 0)
                val lastRetryTime = repository.prefs.getLong("last_retry_time", 0L)
                val now = System.currentTimeMillis()

                // Too many failed attempts within the cooldown: use the cache only
                if (retryCount >= 3 &&
                    (now - lastRetryTime) < 300000L) {
                    val fallbackConfig = repository.loadLocalConfig()
                    return if (fallbackConfig != null) {
                        Result.success(fallbackConfig)
                    } else {
                        Result.failure(Exception("配置加载失败次数过多，请稍后重试"))
                    }
                }

                // Once the cooldown has passed, the counters are cleared so this call goes to the
                // network and counting restarts.
                if (retryCount >= 3 &&
                    (now - lastRetryTime) >= 300000L) {
                    repository.prefs.edit()
                        .putInt("retry_count", 0)
                        .putLong("last_retry_time", 0L)
                        .apply()
                }
            }

            // The timestamp sent in the request must equal the one used to derive the decryption
            // key below, so it is captured once here.
            val fingerprint = repository.configStore.generateFingerprint()
            val timestamp = System.currentTimeMillis()

            val request = SecureConfigRequest(
                fingerprint = fingerprint,
                timestamp = timestamp
            )

            val response = repository.apiService.getSecureConfig(request)

            // The body is read again with !! only after this check has proved it non-null.
            if (response.isSuccessful && response.body() != null) {
                val apiResponse = response.body()!!
                // An HTTP success whose envelope carries another code, or no data, is treated as a
                // failure without a cache fallback.
                if (apiResponse.code == 200 && apiResponse.data != null) {
                    val encryptedData = apiResponse.data
                    val key = DeviceFingerprintManager.deriveKey(timestamp, fingerprint)

                    // A null result means the payload could not be turned into a config under this
                    // key.
                    val config = repository.validator.decrypt(encryptedData, key)

                    if (config != null) {

                        config.azureSpeech.region
                        config.azureSpeech.subscriptionKey
                        config.payPerUsePrice?.let {
                            it.stepMinutes
                        }

                        // On success the config is persisted, the retry counters are cleared and
                        // the repository's in-memory copy is replaced.
                        repository.saveResponse(config)

                        repository.prefs.edit()
                            .putInt("retry_count", 0)
                            .putLong("last_retry_time", 0L)
                            .apply()

                        repository.cachedConfig = config

                        config.payPerUsePrice?.let {
                            it.stepMinutes
                        }
                        repository.prefs.getInt("pay_per_use_step_minutes", -1)

                        Result.success(config)
                    } else {
                        Log.e("ConfigManager", "❌ 配置解密失败")
                        repository.recordRetry()
                        Result.failure(Exception("配置解密失败"))
                    }
                } else {
                    Log.e(
                        "ConfigManager",
                        "❌ 安全配置获取失败: code=${apiResponse.code}, message=${apiResponse.message}"
                    )
                    repository.recordRetry()

                    Result.failure(Exception("配置获取失败: ${apiResponse.message}"))
                }
            } else {
                // A non-2xx status or an empty body counts as a retry and falls back to the stored
                // config if one exists.
                Log.e("ConfigManager", "❌ 安全配置获取失败: HTTP ${response.code()}")
                Log.e("ConfigManager", "响应body: ${response.errorBody()?.string()}")
                repository.recordRetry()

                val fallbackConfig = repository.loadLocalConfig()
                if (fallbackConfig != null) {
                    Result.success(fallbackConfig)
                } else {
                    Log.e("ConfigManager", "无可用配置（后端失败且无缓存）")
                    Result.failure(Exception("服务器连接失败 (HTTP ${response.code()})，请检查网络或服务器状态"))
                }
            }
        } catch (e: CancellationException) {
            // Rethrowing keeps the coroutine cancellable; the generic catch below would otherwise
            // swallow cancellation and return a cached result.
            throw e
        } catch (e: Exception) {
            // Any other exception, such as a network error, is recorded as a retry and falls back
            // to the stored config.
            Log.e("ConfigManager", "❌ 网络请求异常: ${e.javaClass.simpleName} - ${e.message}", e)
            repository.recordRetry()

            val fallbackConfig = repository.loadLocalConfig()
            if (fallbackConfig != null) {
                Result.success(fallbackConfig)
            } else {
                Log.e("ConfigManager", "无可用配置（网络异常且无缓存）")
                Result.failure(Exception("无法连接到服务器，请检查网络连接"))
            }
        }
    }

}
