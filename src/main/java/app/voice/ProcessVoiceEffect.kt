/*
 * Runs SoundTouch over an input audio file and returns a new WAV in the cache directory. The
 * SoundTouch comes from the processor's Lazy, so it is created on first use.
 */
package app.voice

import android.util.Log
import net.surina.soundtouch.SoundTouch
import java.io.File

/**
 * 处理语音效果（通过SoundTouch）
 */
class ProcessVoiceEffect(
    private val processor: EntertainmentTts,
    private val inputFile: File,
    private val tempo: Float,
    private val pitch: Float,
    private val rate: Float
) {
    suspend operator fun invoke(): File {
        val context = processor.context
        val soundTouch: Lazy<SoundTouch> = processor.soundTouch
        // The timestamp in the name gives each call a separate output file.
        val outputFile = File(context.cacheDir, "tts_entertainment_soundtouch_${System.currentTimeMillis()}.wav")
        inputFile.absolutePath
        outputFile.absolutePath

        try {
            soundTouch.value.d(tempo)
            soundTouch.value.c(pitch)
            soundTouch.value.b(rate)

            val res = soundTouch.value.a(inputFile.absolutePath, outputFile.absolutePath)
            
            if (res != 0) {
                throw RuntimeException("SoundTouch处理失败: res=$res")
            }

            // Besides a zero result code, the output must exist and be larger than 1000 bytes.
            if (!outputFile.exists() || outputFile.length() <= 1000) {
                throw RuntimeException("SoundTouch处理失败：输出文件不存在或文件过小")
            }

            outputFile.absolutePath
            outputFile.length()
            return outputFile
        } catch (e: Exception) {
            Log.e("FmodEntertainmentVoice", "SoundTouch处理异常", e)
            // Every failure, including these checks, is logged and rethrown wrapped in a
            // RuntimeException.
            throw RuntimeException("SoundTouch处理失败: ${e.message}", e)
        }
    }
}
