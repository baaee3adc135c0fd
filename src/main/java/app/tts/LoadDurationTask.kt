/*
 * Runs the blocking duration read on the IO dispatcher so a caller on the main thread can await
 * it.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程读取合成音频时长（秒）
 */
internal suspend fun TextToSpeechResultActivity.loadDuration(): Long {
    return withContext(Dispatchers.IO) {
        loadAudioDuration()
    }
}
