/*
 * Stores voice preview URLs in private SharedPreferences under keys built from the voice type, id
 * and optional style. On construction, a stored version marker other than "vv_v2" clears all
 * entries and deletes the voice_previews cache directory.
 */
package app.voice

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.util.Locale

class VoicePreviewCache(context: Context) {
    val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(
        "voice_preview_cache_vv_v2",
        Context.MODE_PRIVATE
    )

    init {
        // 版本隔离：清空旧版缓存
        val curVer = prefs.getString("cache_key_version", null)
        if (curVer != "vv_v2") {
            // Clearing and writing the new marker in one edit means the wipe runs only until the
            // marker is saved.
            prefs.edit().clear().putString("cache_key_version", "vv_v2").apply()
            try {
                val dir = File(context.applicationContext.cacheDir, "voice_previews")
                if (dir.exists()) dir.deleteRecursively()
            } catch (_: Exception) {}
        }
    }

    fun saveUrl(
        voiceId: String,
        voiceType: String,
        url: String,
        voiceStyleKey: String?
    ) {
        val cacheKey = buildCacheKey(voiceId, voiceType, voiceStyleKey)
        prefs.edit().putString(cacheKey, url).apply()
    }

    companion object {
        fun buildCacheKey(
            voiceId: String,
            voiceType: String,
            voiceStyleKey: String?
        ): String {
            // Example: ("v1", "commercial", "calm") gives "commercial_v1_calm", while an unknown
            // type with a blank style gives just "v1".
            val prefix = when (voiceType.uppercase(Locale.ROOT)) {
                "COMMERCIAL" -> "commercial_"
                "ENTERTAINMENT" -> "entertainment_"
                else -> ""
            }
            val style = if (voiceStyleKey.isNullOrBlank()) voiceId else "${voiceId}_${voiceStyleKey}"
            return "$prefix$style"
        }
    }
}
