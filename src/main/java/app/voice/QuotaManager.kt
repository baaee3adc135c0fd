/*
 * Keeps quota counts in the private "quota_manager_v2" preferences. cacheQuotaInfo fills them from
 * server data, getQuotaInfo and reloadQuotaAsync read them back as QuotaInfo, and the clear and
 * reset methods empty them. Server requests go through the Koin-injected apiService on the IO
 * dispatcher, and syncLock, shared by every instance, serializes the cached reads. The identity
 * sent or compared is the stored user_id while is_logged_in is true, or else a generated device
 * ID. That same flag decides whether getQuotaInfo takes totals from the cache or from
 * ConfigManager's user quota.
 */
package app.voice

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import app.config.ConfigManager
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.repository.DocumentQuota
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.data.repository.toQuotaInfo
import com.solvenia.vv.data.repository.TextToSpeechQuota
import com.solvenia.vv.data.repository.VoiceQuota
import com.solvenia.vv.service.SyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 配额管理器
 */
class QuotaManager : KoinComponent {

    val context: Context
    val prefs: SharedPreferences
    val apiService: QuickNoteApiService by inject()
    internal val syncRepository: SyncRepository by inject()
    val quotaRepository: ConfigManager by inject()
    internal val stateLock = Any()
    /**
     * True only while syncQuota runs; a call that finds it set returns null at once.
     */
    @Volatile
    internal var syncing = false

    companion object {
        /**
         * One lock object for the whole process, so cached reads in any instance are serialized
         * against each other.
         */
        val syncLock = Any()
        @Volatile
        internal var initialized = false
        var resetListener:
            (() -> Unit)? = null
        // Set once the abnormal-usage sync has run (MainActivity.verifyNetworkAndQuota)
        @Volatile
        var abnormalSyncDone = false
    }

    constructor(context: Context) {
        this.context = context
        // Every instance opens the same preference file, so all of them see one set of counters.
        prefs = this.context.getSharedPreferences(
            "quota_manager_v2",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Missing voice-file or text-to-speech quotas are stored as 0. A text-to-speech total of 0
     * later makes getQuotaInfo return no text-to-speech quota. last_sync_time and quota_cached are
     * written with the counts.
     */
    fun cacheQuotaInfo(quotaInfo: QuotaInfo) {
        val voiceUsed = quotaInfo.voiceQuota.used
        val voiceTotal = quotaInfo.voiceQuota.total
        val documentUsed = quotaInfo.documentQuota.used
        val documentTotal = quotaInfo.documentQuota.total
        val voiceFileUsed = quotaInfo.voiceFileQuota?.used ?: 0L
        val voiceFileTotal = quotaInfo.voiceFileQuota?.total ?: 0L
        val textToSpeechUsed = quotaInfo.textToSpeechQuota?.used ?: 0
        val textToSpeechTotal = quotaInfo.textToSpeechQuota?.total ?: 0
        val resetTime = quotaInfo.nextResetTime
        prefs.edit()
            .putLong("voice_used", voiceUsed)
            .putLong("voice_total", voiceTotal)
            .putInt("document_used", documentUsed)
            .putInt("document_total", documentTotal)
            .putLong("voice_file_used", voiceFileUsed)
            .putLong("voice_file_total", voiceFileTotal)
            .putInt("text_to_speech_used", textToSpeechUsed)
            .putInt("text_to_speech_total", textToSpeechTotal)
            .putLong("next_reset_time", resetTime)
            .putLong("last_sync_time", System.currentTimeMillis())
            .putBoolean("quota_cached", true)
            .apply()
        // Dropping the local-change stamp after caching marks the stored counts as the server's,
        // clearing anything markLocalQuotaMutated recorded before.
        prefs.edit()
            .remove("local_quota_mutated_at")
            .apply()
    }

    fun resetQuotaIfDue() {
        // 30*24*60*60 is 2,592,000 in Int range; multiplying by 1000L gives 2,592,000,000 ms as a
        // Long. With no stored reset time, the default lies in the future, so a first call never
        // resets.
        val defaultResetTime = System.currentTimeMillis() + 30 * 24 * 60 * 60 * 1000L
        val resetTime = prefs.getLong("next_reset_time", defaultResetTime)
        val currentTime = System.currentTimeMillis()
        // 检查是否需要重置
        if (currentTime >= resetTime) {
            // Used counters are zeroed before the background sync starts. The next reset time is
            // written straight after launch, without waiting for the sync, whose exceptions are
            // swallowed.
            clearCachedQuota()
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // 同步本地变更
                    syncRepository.syncLocalVoiceNotes()
                    // 同步配额
                    syncQuota(true)
                } catch (e: Exception) {
                }
            }
            // 设置下一次重置时间
            val nextResetTime = System.currentTimeMillis() + 30 * 24 * 60 * 60 * 1000L
            prefs
                .edit()
                .putLong("next_reset_time", nextResetTime)
                .apply()
        }
    }

    /**
     * Returns the server's raw quota data for a logged-in user. It returns null for a guest, an
     * unsuccessful response, or when a sync is already running. Exceptions from the request
     * propagate, and finally clears the flag either way.
     */
    suspend fun syncQuota(isFirst: Boolean): Any? = withContext(Dispatchers.IO) {
        if (syncing) {
            return@withContext null
        }
        syncing = true
        try {
            val isLoggedIn = prefs.getBoolean("is_logged_in", false)
            if (isLoggedIn) {
                // 已登录用户：正常同步
                val userId = getUserId()
                val response = apiService.getQuotaInfo()
                if (response.isSuccessful) {
                    response.body()?.data
                } else {
                    null
                }
            } else {
                null
            }
        } finally {
            syncing = false
        }
    }

    suspend fun reloadQuotaAsync(): Any? =
        withContext(Dispatchers.IO) {
            if (!initialized) {
                return@withContext fetchQuotaInfoAsync()
            }
            // Remaining amounts are total minus used with no clamping, so 4000 used of 3600 gives
            // -400. Defaults are 3600 s of voice, 2 documents, and a voice-file total of 0. Unlike
            // getQuotaInfo, no text-to-speech quota is set here.
            synchronized(syncLock) {
                QuotaInfo(
                    VoiceQuota(
                        prefs.getLong("voice_used", 0L),
                        prefs.getLong("voice_total", 3600L),
                        prefs.getLong(
                            "voice_total",
                            3600L
                        ) - prefs.getLong("voice_used", 0L),
                        prefs.getLong("normal_voice_used", 0L)
                    ),
                    DocumentQuota(
                        prefs.getInt("document_used", 0),
                        prefs.getInt("document_total", 2),
                        prefs.getInt(
                            "document_total",
                            2
                        ) - prefs.getInt("document_used", 0)
                    ),
                    prefs.getLong(
                        "next_reset_time",
                        System.currentTimeMillis() + 30 * 24 * 60 * 60 * 1000L
                    ),
                    voiceFileQuota = VoiceQuota(
                        prefs.getLong("voice_file_used", 0L),
                        prefs.getLong("voice_file_total", 0L),
                        prefs.getLong(
                            "voice_file_total",
                            0L
                        ) - prefs.getLong("voice_file_used", 0L)
                    )
                )
            }
        }

    /**
     * A non-2xx response, a missing body or data, or any exception all give null.
     */
    suspend fun fetchRemoteQuota(): Any? = withContext(Dispatchers.IO) {
        try {
            val userId = getUserId()

            val response = apiService.getQuotaInfo()
            if (response.isSuccessful) {
                // The server's counts as the QuotaInfo its callers read
                response.body()?.data?.toQuotaInfo()
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun clearCachedQuota() {
        // Only used counts and the voice-file total are zeroed. voice_total and document_total
        // stay, so getQuotaInfo keeps the old limits.
        prefs
            .edit()
            .putLong("voice_used", 0L)
            .putInt("document_used", 0)
            .putLong("voice_file_used", 0L)
            .putLong("voice_file_total", 0L)
            .putBoolean("quota_cached", false)
            .remove("local_quota_mutated_at")
            .apply()
    }

    fun resetAbnormalUsage() {
        // Zeroes the normal and abnormal counters and drops the abnormal start and end times.
        prefs
            .edit()
            .putLong("normal_voice_used", 0L)
            .putInt("normal_document_used", 0)
            .putLong("abnormal_voice_used", 0L)
            .putInt("abnormal_document_used", 0)
            .remove("abnormal_start_time")
            .remove("abnormal_end_time")
            .apply()
    }

    fun resetAbnormalCounters() {
        // Writes exactly the same keys as resetAbnormalUsage.
        prefs
            .edit()
            .putLong("normal_voice_used", 0L)
            .putInt("normal_document_used", 0)
            .putLong("abnormal_voice_used", 0L)
            .putInt("abnormal_document_used", 0)
            .remove("abnormal_start_time")
            .remove("abnormal_end_time")
            .apply()
    }

    fun clearAllQuotaPrefs() {
        // After removal every read falls back to its default. Login state, user_id, device_id and
        // the normal and abnormal counters are left in place.
        prefs
            .edit()
            .remove("voice_used")
            .remove("voice_total")
            .remove("document_used")
            .remove("document_total")
            .remove("voice_file_used")
            .remove("voice_file_total")
            .remove("text_to_speech_used")
            .remove("text_to_speech_total")
            .remove("next_reset_time")
            .remove("last_sync_time")
            .remove("local_quota_mutated_at")
            .remove("quota_cached")
            .remove("quota_info")
            .remove("quota_last_update")
            .apply()
    }

    /**
     * The result may be a QuotaInfo from the server, the stored quota_user string, or null. On an
     * exception it is a default QuotaInfo with 3600 s of voice, 2 documents and the current time
     * as reset time. loadQuotaAsync's cast turns the string case into null.
     */
    suspend fun fetchQuotaInfoAsync(): Any? = withContext(Dispatchers.IO) {
        try {
            getUserId()

            fetchRemoteQuota()
                ?: prefs
                    .getString(
                        "quota_user",
                        null
                    )
        } catch (e: Exception) {
            QuotaInfo(VoiceQuota(0L, 3600L, 3600L), DocumentQuota(0, 2, 2), System.currentTimeMillis(), voiceFileQuota = VoiceQuota(0L, 0L, 0L))
        }
    }

    fun getUserId(): String {
        val isLoggedIn = prefs.getBoolean("is_logged_in", false)
        val loginId = prefs.getString("user_id", null)

        // A logged-in flag without a stored user_id also falls back to the device ID.
        val userId = if (isLoggedIn && loginId != null) {
            loginId
        } else {
            getDeviceId()
        }

        return userId
    }

    fun getQuotaInfo(): QuotaInfo {
        val voiceUsed = prefs.getLong("voice_used", 0L)
        val documentUsed = prefs.getInt("document_used", 0)
        val quota = quotaRepository.getUserQuota()
        val configVoiceTotal = quota?.voiceMinutesTotal
        val configDocumentTotal = quota?.documentCountTotal
        val defaultVoiceTotal = configVoiceTotal?.times(60L) ?: (30 * 60L)
        val defaultDocTotal = configDocumentTotal ?: 2
        val defaultVoiceFileTotal = quota?.voiceFileMinutesTotal?.times(60L) ?: 3600L
        val isLoggedIn = prefs.getBoolean("is_logged_in", false)
        // A logged-in user's total is the server-cached value. A guest's total follows the config
        // whenever it has one: 60 configured minutes gives 3600 s, written back only if the stored
        // total differs. A guest with no config gets the stored total or 30*60 = 1800 s.
        val voiceTotal = if (isLoggedIn) {
            prefs.getLong("voice_total", defaultVoiceTotal)
        } else if (configVoiceTotal != null) {
            val configVoiceTotalSec = configVoiceTotal * 60L
            if (prefs.getLong("voice_total", -1L) != configVoiceTotalSec) {
                prefs
                    .edit()
                    .putLong(
                        "voice_total",
                        configVoiceTotalSec
                    ).apply()
            }
            configVoiceTotalSec
        } else {
            prefs.getLong("voice_total", defaultVoiceTotal)
        }
        // Follows the same three cases as the voice total, with 2 documents as the default.
        val documentTotal = if (isLoggedIn) {
            prefs.getInt("document_total", defaultDocTotal)
        } else if (configDocumentTotal != null) {
            if (prefs.getInt("document_total", -1) != configDocumentTotal) {
                prefs
                    .edit()
                    .putInt(
                        "document_total",
                        configDocumentTotal
                    ).apply()
            }
            configDocumentTotal
        } else {
            prefs.getInt("document_total", defaultDocTotal)
        }
        // The default reset time is only computed, never stored here, so it shifts on every call
        // until a real one is cached.
        val lumpSumPurchaseExpireTime = prefs.getLong("next_reset_time", System.currentTimeMillis() + 30 * 24 * 60 * 60 * 1000L)
        val voiceFileTotal = prefs.getLong("voice_file_total", defaultVoiceFileTotal)
        val voiceFileUsed = prefs.getLong("voice_file_used", 0L)
        val voiceFileQuota = VoiceQuota(
            voiceFileUsed,
            voiceFileTotal,
            voiceFileTotal - voiceFileUsed
        )
        val textToSpeechUsed = prefs.getInt("text_to_speech_used", 0)
        val textToSpeechTotal = prefs.getInt("text_to_speech_total", 0)
        // A total of 0 or less means no text-to-speech quota is reported.
        val textToSpeechQuota = if (textToSpeechTotal > 0) TextToSpeechQuota(
            textToSpeechUsed,
            textToSpeechTotal,
            textToSpeechTotal - textToSpeechUsed
        ) else null
        return QuotaInfo(
            VoiceQuota(
                voiceUsed,
                voiceTotal,
                voiceTotal - voiceUsed,
                prefs.getLong("normal_voice_used", 0L)
            ),
            DocumentQuota(
                documentUsed,
                documentTotal,
                documentTotal - documentUsed
            ),
            lumpSumPurchaseExpireTime,
            voiceFileQuota = voiceFileQuota,
            textToSpeechQuota = textToSpeechQuota
        )
    }

    fun getDeviceId(): String {
        val cachedId = prefs.getString("device_id", null)
        if (cachedId != null) {
            // A cached ID without the fixed prefix is given it and stored again, so later calls
            // return the prefixed form unchanged.
            if (!cachedId.startsWith("lyzwz")) {
                val newId = if (cachedId.startsWith("lyzwz")) {
                    cachedId
                } else {
                    "lyzwz$cachedId"
                }
                prefs.edit().putString("device_id", newId).apply()
                return newId
            }

            return cachedId
        }

        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val deviceModel = Build.MODEL
        // "android_", the ANDROID_ID, "_", then the hash of the joined ID, manufacturer, model and
        // serial, with any minus sign dropped. A hash of -123 becomes "123". The result is stored,
        // so later changes to these inputs don't change the ID.
        val deviceInfo = "android_" + androidId + "_" + buildString {
            append(androidId)
            append("_")
            append(Build.MANUFACTURER)
            append("_")
            append(deviceModel)
            append("_")
            append(Build.SERIAL)
        }.hashCode()
            .toString()
            .replace("-", "")
        val deviceId = if (deviceInfo.startsWith("lyzwz")) {
            deviceInfo
        } else {
            "lyzwz${deviceInfo}"
        }

        prefs.edit().putString("device_id", deviceId).apply()

        return deviceId
    }

    suspend fun loadQuotaAsync(): QuotaInfo? = withContext(Dispatchers.IO) {
        synchronized(syncLock) {
            val isLoggedIn = prefs.getBoolean("is_logged_in", false)
            if (isLoggedIn) {
                val userId = getUserId()
                val cachedQuotaUser = prefs.getString(
                    "quota_user",
                    null
                )

                // The cache counts only for a logged-in user whose stored quota_user equals the
                // current ID. Every other case goes to the server.
                if (cachedQuotaUser == userId) {
                    val cachedQuota = getQuotaInfo()
                    return@withContext cachedQuota
                }
            }
        }

        fetchQuotaInfoAsync() as? QuotaInfo
    }

    /**
     * Returns the cached QuotaInfo under syncLock; shouldRefresh first caches the server's quota, if it answers
     * (a signed-in user's only: a guest's request would be refused as a lapsed login).
     */
    suspend fun updateQuotaAsync(shouldRefresh: Boolean): Any? = withContext(Dispatchers.IO) {
        // The fetched quota is cached before the locked read, so the returned value reflects it. A
        // failed fetch leaves the cache as it was.
        if (shouldRefresh && AuthTokenStore.getInstance(context).isLoggedIn()) (fetchRemoteQuota() as? QuotaInfo)?.let { cacheQuotaInfo(it) }
        synchronized(syncLock) {
            val updated = getQuotaInfo()

            updated
        }
    }

    /** Starting a recording: needs a minute of quota and charges it (QuotaConsumeLambda). */
    suspend fun consumeVoiceQuota(): Boolean = QuotaConsumeLambda(this).run()

    /** Whether [duration] seconds of voice recording quota remain (VoiceQuotaCheckLambda). */
    fun calculateCanRecord(duration: Long): Boolean = VoiceQuotaCheckLambda(duration, this).run()

    /** Sends the stored abnormal-stop usage to the server (AbnormalQuotaReportLambda). */
    suspend fun reportAbnormalQuota(): Boolean = AbnormalQuotaReportLambda(this).invoke()

    /** Re-reads the cached quota, first from the server for a signed-in user (updateQuotaAsync). */
    suspend fun refreshCache() {
        updateQuotaAsync(true)
    }

    /** A recording that stopped normally: its end is recorded. */
    fun handleQuotaStop(duration: Long): Boolean {
        // Only the end time is stored. Any non-negative duration returns true: 0 gives true, -1
        // gives false.
        prefs.edit().putLong("abnormal_end_time", System.currentTimeMillis()).apply()
        return duration >= 0
    }

    fun markLocalQuotaMutated() {
        // cacheQuotaInfo and clearCachedQuota remove this stamp.
        prefs.edit().putLong("local_quota_mutated_at", System.currentTimeMillis()).apply()
    }

    fun logout() {
        // apply() updates the in-memory preferences at once, so the getUserId call after the edit
        // already sees the guest state. That call may generate and store a device ID.
        getUserId()

        prefs
            .edit()
            .remove("user_id")
            .putBoolean("is_logged_in", false)
            .apply()

        getUserId()
    }

    /**
     * As in logout, the second getUserId already reads the new user_id, because apply() updates
     * memory before writing to disk.
     */
    fun login(userId: String) {
        getUserId()

        prefs
            .edit()
            .putString("user_id", userId)
            .putBoolean("is_logged_in", true)
            .apply()

        getUserId()
    }
}
