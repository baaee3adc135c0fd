/*
 * After a 200 ms pause, clears the activity's current preview and deletes the cache files that
 * PreviewRealtimeFilter accepts, ignoring any failure while listing or deleting.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity
import kotlinx.coroutines.delay

/**
 * 缓存清理任务
 */
class CacheCleaner(private val activity: VoiceSelectionActivity) {
    suspend fun clean() {
        delay(200)
        activity.currentPreview = null
        try {
            activity.cacheDir.listFiles(PreviewRealtimeFilter())?.forEach { it.delete() }
        } catch (e: Exception) {
        }
    }
}
