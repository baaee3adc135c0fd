/*
 * Keeps the commercial voice list in a process-wide singleton. It serves the list from a volatile
 * in-memory field first and falls back to JSON stored in private SharedPreferences. saveVoices
 * writes both layers, and getVoices fills the memory field on its first successful disk read, so
 * later reads skip parsing.
 */
package app.voice

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvenia.vv.data.remote.dto.CommercialVoiceDTO as CommercialVoice

/**
 * 商用音效本地缓存
 * 只存储音效列表
 */
class CommercialVoiceCache(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )
    private val gson = Gson()
    
    /**
     * 获取缓存的音效列表（内存缓存）
     */
    @Volatile
    private var voices: List<CommercialVoice>? = null
    
    /**
     * 获取缓存的音效列表
     * @return 音效列表，如果不存在返回null
     */
    fun getVoices(): List<CommercialVoice>? {
        // 优先从内存缓存获取
        voices?.let {
            return it
        }
        
        // 从SharedPreferences加载
        val voicesJson = prefs.getString(KEY_VOICES, null)
        if (voicesJson != null) {
            try {
                // A TypeToken is used so Gson keeps the element type. A parse failure is logged
                // and the method returns null, as it does when nothing is stored.
                val caches: List<CommercialVoice> = gson.fromJson(voicesJson, object : TypeToken<MutableList<CommercialVoice>>() {}.type)
                voices = caches // 更新内存缓存
                val lastUpdateTime = prefs.getLong(KEY_LAST_UPDATE_TIME, 0)
                return caches
            } catch (e: Exception) {
                Log.e("CommercialVoiceCache", "从缓存解析商用音效列表失败", e)
            }
        }
        return null
    }
    
    /**
     * 保存音效列表到缓存
     * @param voices 音效列表
     */
    fun saveVoices(voices: List<CommercialVoice>) {
        // 更新内存缓存
        this.voices = voices
        
        // The memory field is set before serialising, so if Gson fails here getVoices still
        // returns the new list in this process. The timestamp goes in the same apply(), which
        // writes asynchronously.
        try {
            val voicesJson = gson.toJson(voices)
            val currentTime = System.currentTimeMillis()
            prefs.edit()
                .putString(KEY_VOICES, voicesJson)
                .putLong(KEY_LAST_UPDATE_TIME, currentTime)
                .apply()
        } catch (e: Exception) {
            Log.e("CommercialVoiceCache", "保存商用音效列表到缓存失败", e)
        }
    }
    
    companion object {
        private const val PREFS_NAME = "commercial_voice_cache"
        private const val KEY_VOICES = "voices_json"
        private const val KEY_LAST_UPDATE_TIME = "last_update_time"

        @Volatile
        private var instance: CommercialVoiceCache? = null
        
        fun getInstance(context: Context): CommercialVoiceCache {
            // The volatile field is read without the lock, and only a null result enters
            // synchronized. There it is checked again, so two threads cannot both construct an
            // instance. Storing applicationContext keeps the singleton from holding an Activity.
            return instance ?: synchronized(this) {
                instance ?: CommercialVoiceCache(context.applicationContext).also { instance = it }
            }
        }
    }
}
