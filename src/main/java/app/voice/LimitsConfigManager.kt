/*
 * Keeps the app's limit thresholds as one LimitsConfig, stored as JSON under limits_config_json
 * and cached in memory. getInstance returns a process-wide instance. The typed getters read
 * through getConfig and fall back to fixed defaults when nothing is stored, parsing failed, or a
 * field is null. saveConfig replaces the cache and the stored JSON together, and
 * isAigcLabelEnabledForChannel matches the running build's channel against a configured list.
 */
package app.voice

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.solvenia.vv.data.model.LimitsConfig
import java.util.Locale

/**
 * 限制配置管理器（单例）
 * 
 * 负责从SharedPreferences读取和保存限制配置
 * 提供便捷的访问方法，统一管理所有限制阈值
 */
class LimitsConfigManager(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "app_limits_config", 
        Context.MODE_PRIVATE
    )
    private val gson = Gson()
    
    /**
     * Null means nothing has been loaded or nothing usable is stored; while it stays null, each
     * getConfig call reads and parses preferences again.
     */
    @Volatile
    private var cachedConfig: LimitsConfig? = null
    
    companion object {
        @Volatile
        private var INSTANCE: LimitsConfigManager? = null
        
        fun getInstance(context: Context): LimitsConfigManager {
            return INSTANCE ?: synchronized(this) {
                // The second check inside the lock stops two racing threads from each building an
                // instance. The application context is kept, so the singleton does not hold on to
                // the caller's context.
                INSTANCE ?: LimitsConfigManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
    
    /**
     * 获取配置（优先从缓存，不存在则从SharedPreferences读取）
     */
    @Synchronized
    fun getConfig(): LimitsConfig? {
        if (cachedConfig == null) {
            val configJson = prefs.getString("limits_config_json", null)
            cachedConfig = if (configJson != null) {
                try {
                    gson.fromJson(configJson, LimitsConfig::class.java)
                } catch (e: Exception) {
                    android.util.Log.e("ConfigLimitsManager", "从本地缓存解析限制配置失败", e)
                    null
                }
            } else {
                null
            }
        }
        return cachedConfig
    }
    
    /**
     * 获取文档文件最大大小（字节）
     */
    fun getMaxDocumentFileSizeBytes(): Long {
        return getConfig()?.maxDocumentFileSizeBytes ?: (50 * 1024 * 1024L) // 默认50MB
    }
    
    /**
     * 获取录音识别最大文件时长（秒）
     */
    fun getMaxRecordingDurationSeconds(): Long {
        return getConfig()?.maxRecordingFileDurationSeconds ?: 7200L // 默认2小时
    }
    
    /**
     * 获取录音识别最大文件大小（字节）
     */
    fun getMaxRecordingFileSizeBytes(): Long {
        return getConfig()?.maxRecordingFileSizeBytes ?: (500 * 1024 * 1024L) // 默认500MB
    }
    
    /**
     * 获取录音识别文件最小配额（秒）
     */
    fun getMinRecordingQuotaSeconds(): Long {
        return getConfig()?.minRecordingFileQuotaSeconds ?: 60L // 默认1分钟
    }

    /** [getMinRecordingQuotaSeconds] as a property (the voice-file pick's quota check reads it so). */
    val minRecordingQuotaSeconds: Long
        /**
         * The JVM name is changed because this getter would otherwise compile to the same
         * signature as getMinRecordingQuotaSeconds.
         */
        @JvmName("minRecordingQuotaSecondsValue") get() = getMinRecordingQuotaSeconds()
    
    /**
     * 获取录音识别预警配额（分钟）
     */
    fun getVoiceWarningQuotaMinutes(): Int {
        return getConfig()?.voiceRecordingWarningQuotaMinutes ?: 60 // 默认60分钟（1小时）
    }
    
    /**
     * 录音文件识别预警配额（秒），配置以分钟给出
     */
    fun getVoiceFileWarningThreshold(): Long {
        // Example: with no config, the 60-minute default becomes 3600 seconds.
        return (getConfig()?.recordingFileWarningQuotaMinutes ?: 60) * 60L
    }

    /**
     * 判断当前渠道是否启用 AI 合成语音标识
     * 使用配置的渠道号列表进行匹配
     * 渠道号比较时忽略大小写和 "ly-" 前缀
     */
    fun isAigcLabelEnabledForChannel(): Boolean {
        val config = getConfig() ?: return false
        
        // 优先使用渠道号列表
        val channels = config.textToSpeechAigcLabelEnabledChannels
        // A null or blank channel list falls back to the boolean switch, and a null switch counts
        // as off.
        if (channels.isNullOrBlank()) {
            // 未设置渠道号列表时，使用开关配置
            val enabled = config.textToSpeechAigcLabelEnabled
            return enabled == true
        }
        
        // 获取当前渠道号
        val currentChannel: String? = try {
            val app = context.applicationContext as? com.solvenia.vv.QuickNoteApplication
            app?.umengChannel
        } catch (e: Exception) {
            null
        }
        
        // Once a channel list is set, an unknown current channel always disables the label. This
        // covers an application that is not this class and a lookup that threw.
        if (currentChannel == null) {
            return false
        }
        
        // 解析列表并进行大小写不敏感的匹配
        val result = if (channels.isNotBlank()) {
            val channelList = channels.split(",")
            if (channelList.isNotEmpty()) {
                channelList.any { channel ->
                    val normalizedCurrent = currentChannel.trim().lowercase(Locale.ROOT)
                    val normalizedChannel = channel.trim().lowercase(Locale.ROOT)
                    // Entries left blank by stray commas never match. Example: current channel
                    // LY-Abc against the list "abc, x" gives ly-abc against abc, which is not an
                    // exact match; after removing the prefix both are abc, so the result is true.
                    if (normalizedCurrent.isNotEmpty() && normalizedChannel.isNotEmpty()) {
                        // 先检查精确匹配
                        if (normalizedCurrent == normalizedChannel) {
                            return@any true
                        }
                        // 去掉 "ly-" 前缀后再比较
                        return@any normalizedCurrent.removePrefix("ly-") == normalizedChannel.removePrefix("ly-")
                    }
                    // 如果当前渠道号或配置渠道号为空，视为匹配失败
                    false
                }
            } else {
                false
            }
        } else {
            // 列表为空字符串，不支持
            false
        }
        
        return result
    }
    
    /**
     * 保存配置到本地存储
     */
    @Synchronized
    fun saveConfig(config: LimitsConfig?) {
        // The cache is set before writing, so even if serialization fails, getConfig returns the
        // new value for the rest of the process.
        cachedConfig = config
        try {
            val configJson = gson.toJson(config)
            prefs.edit().putString("limits_config_json", configJson).apply()
        } catch (e: Exception) {
            android.util.Log.e("ConfigLimitsManager", "保存限制配置到本地失败", e)
        }
    }
    
}
