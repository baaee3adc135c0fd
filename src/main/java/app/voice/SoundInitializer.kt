/*
 * Produces an audio file with a voice effect applied. Callers on the same engine are serialized by
 * its mutex. Under the lock, the engine is started if needed, effectType is mapped to a numeric
 * code, the prompt (or a default greeting) is synthesized, and the chosen effect is applied to
 * that file. Linkage failures from the effect stage are logged and rethrown as RuntimeException.
 */
package app.voice

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SoundInitializer(
    private val engine: EntertainmentTts,
    private val effectType: String,
    private val prompt: String?
) {
    /**
     * The lock is held for the whole start, synthesis and effect sequence.
     */
    suspend operator fun invoke(): File = engine.mutex.withLock {
        if (!engine.running) {
            // Initialization runs on the IO dispatcher, and only when the engine is not running.
            val ok = withContext(Dispatchers.IO) { TtsInitTask(engine).execute() }
            if (!ok) throw IllegalStateException("TTS引擎初始化失败")
        }
        // An unknown effectType fails here, before any synthesis is done.
        val code = DialogHelper.parseEffectCode(effectType)
            ?: throw IllegalArgumentException("不支持的音效类型: $effectType")
        val text = prompt ?: "你好，我是配音助手，欢迎使用录音文字转换配音"
        val original = engine.startSynthesis(text)
        // Only the effect stage loads the native FmodSound classes, so only its linkage errors are translated
        val result = try {
            when (code) {
                // Code 6 is not listed and falls to else, after the text has already been
                // synthesized.
                1, 2, 3, 4, 5, 7 -> engine.saveFmodSound(original, code)
                // The two fixed presets differ: code 8 speeds up with tempo 1.6 and rate -7, while
                // code 9 slows down with tempo 0.5 and raises pitch 1.7.
                8 -> withContext(Dispatchers.IO) {
                    ProcessVoiceEffect(
                        engine,
                        original,
                        tempo = 1.6f,
                        pitch = 1.0f,
                        rate = -7.0f
                    )()
                }
                9 -> withContext(Dispatchers.IO) {
                    ProcessVoiceEffect(
                        engine,
                        original,
                        tempo = 0.5f,
                        pitch = 1.7f,
                        rate = 0.0f
                    )()
                }
                else -> throw IllegalArgumentException("不支持的code: $code")
            }
        } catch (e: NoClassDefFoundError) {
            android.util.Log.e("FmodEntertainmentVoice", "FmodSound类加载失败：类定义未找到", e)
            throw RuntimeException(
                "FmodSound初始化失败：类定义未找到，可能是native库加载失败。错误: ${e.message}",
                e
            )
        } catch (e: ExceptionInInitializerError) {
            android.util.Log.e("FmodEntertainmentVoice", "FmodSound类加载失败：类初始化错误", e)
            val cause = e.cause
            // A link error wrapped in class initialization gets the same message as a direct one,
            // with the link error itself as the cause.
            if (cause is UnsatisfiedLinkError) {
                throw RuntimeException(
                    "FmodSound初始化失败：Native库加载失败，可能是库文件缺失或版本不匹配。错误: ${cause.message}",
                    cause
                )
            }
            throw RuntimeException("FmodSound初始化失败：类初始化错误。错误: ${e.message}", e)
        } catch (e: UnsatisfiedLinkError) {
            android.util.Log.e("FmodEntertainmentVoice", "FmodSound类加载失败：Native库加载错误", e)
            throw RuntimeException(
                "FmodSound初始化失败：Native库加载失败，可能是库文件缺失或版本不匹配。错误: ${e.message}",
                e
            )
        }
        result.absolutePath
        result.length()
        // This returns the processed file from the lock block, and the mutex is released on exit.
        return@withLock result
    }
}
