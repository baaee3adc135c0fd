package app.config

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import app.voice.ConfigDecryptor
import app.voice.DeviceFingerprintManager
import app.voice.LimitsConfigManager
import com.google.gson.Gson
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.AppConfigResponse
import com.solvenia.vv.data.model.MembershipQuotaConfig
import com.solvenia.vv.data.model.OssConfig
import com.solvenia.vv.data.model.UrlConfig
import com.solvenia.vv.data.model.UserQuotaConfig
import com.solvenia.vv.data.model.WechatConfig
import org.koin.java.KoinJavaComponent

/**
 * The remote app config: fetched (FetchSecureConfigLambda), decrypted (ConfigDecryptor), cached in
 * memory and in prefs "app_config", and handed to the readers of its parts.
 */
class ConfigManager(context: Context, val apiService: QuickNoteApiService) {
    private val appContext = context.applicationContext
    val prefs: SharedPreferences = appContext.getSharedPreferences("app_config", Context.MODE_PRIVATE)
    val configStore = DeviceFingerprintManager(appContext)
    val validator = ConfigDecryptor()
    private val gson = Gson()

    @Volatile
    var cachedConfig: AppConfigResponse? = null

    // Told of each config applied; true when it came from the server
    val listeners = mutableListOf<(Boolean) -> Unit>()

    suspend fun fetchRemote(forceRefresh: Boolean): Result<AppConfigResponse> =
        FetchSecureConfigLambda(forceRefresh, this)()

    suspend fun waitForConfig(timeoutMillis: Long): Result<AppConfigResponse>? =
        TimeoutConfigLambda(timeoutMillis, this)()

    fun loadLocalConfig(): AppConfigResponse? {
        val json = prefs.getString("config_json", null) ?: return null
        return try {
            gson.fromJson(json, AppConfigResponse::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun saveResponse(config: AppConfigResponse) {
        val editor = prefs.edit()
            .putString("config_json", gson.toJson(config))
            .putLong("last_update_time", System.currentTimeMillis())
        config.payPerUsePrice?.stepMinutes?.let { editor.putInt("pay_per_use_step_minutes", it) }
        editor.apply()
    }

    fun applyResponse(config: AppConfigResponse) {
        cachedConfig = config
        LimitsConfigManager.getInstance(appContext).saveConfig(config.limits)
        // Listeners update views, so they run on the main thread
        Handler(Looper.getMainLooper()).post { listeners.toList().forEach { it(true) } }
    }

    fun recordRetry() {
        prefs.edit()
            .putInt("retry_count", prefs.getInt("retry_count", 0) + 1)
            .putLong("last_retry_time", System.currentTimeMillis())
            .apply()
    }

    fun getCurrentConfig(): AppConfigResponse? = cachedConfig ?: loadLocalConfig()

    fun getUserQuota(): UserQuotaConfig? = getCurrentConfig()?.userQuota

    fun getUrls(): UrlConfig? = getCurrentConfig()?.urls

    // The +/- step of the pay-per-use counts, as saveResponse stored it
    fun getPayPerUseStepMinutes(): Int = prefs.getInt("pay_per_use_step_minutes", 1)

    fun getMembershipQuota(): MembershipQuotaConfig? = getCurrentConfig()?.membershipQuota

    // The monthly text-to-speech characters of a user without membership
    fun getTextToSpeechLimit(): Int = getUserQuota()?.textToSpeechTotal ?: 0

    fun getAzureSpeechConfig(): com.solvenia.vv.data.model.AzureSpeechConfig? = getCurrentConfig()?.azureSpeech

    /** The OSS settings of the remote config, for signed downloads. */
    fun fetchOssConfig(): OssConfig? = getCurrentConfig()?.oss
    fun getOssConfig(): OssConfig? = fetchOssConfig()

    fun getWechatConfig(): WechatConfig = getCurrentConfig()?.wechat ?: WechatConfig()

    fun isPayPerUseExitReminderEnabled(): Boolean = getCurrentConfig()?.features?.payPerUseExitReminder ?: true

    fun isDocumentAnalysisEnabled(): Boolean = getCurrentConfig()?.features?.documentAnalysisEnabled ?: true

    fun getAdDisabledChannels(): String = getCurrentConfig()?.adDisabledChannels ?: ""

    companion object {
        fun getInstance(context: Context): ConfigManager =
            KoinJavaComponent.get(ConfigManager::class.java)
    }
}
