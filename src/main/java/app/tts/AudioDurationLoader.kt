/*
 * Reads the duration of the result page's audioUrl from its metadata and converts milliseconds to
 * whole seconds. It returns 0 when the metadata is missing or not numeric, and the retriever is
 * released on every path.
 */
package app.tts

import android.util.Log

import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity

/**
 * 读取结果页音频的时长（秒），失败时返回 0
 */
internal fun TextToSpeechResultActivity.loadAudioDuration(): Long {
    val retriever = android.media.MediaMetadataRetriever()
    return try {
        retriever.setDataSource(audioUrl, java.util.HashMap())
        val durationStr = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)
        // Integer division truncates, so 2999 ms becomes 2 s.
        val durationSeconds = durationStr?.toLongOrNull()?.div(1000) ?: 0L
        durationSeconds.coerceAtLeast(0)
    } catch (e: Exception) {
        Log.e("TTS_Result", "[结果页面] 获取音频时长失败", e)
        0L
    } finally {
        try {
            retriever.release()
        } catch (e: Exception) {
            Log.e("TTS_Result", "[结果页面] 释放MediaMetadataRetriever失败", e)
        }
    }
}
