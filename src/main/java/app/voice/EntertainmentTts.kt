/*
 * Turns text into an effect-processed voice file in stages. startSynthesis opens a timestamped PCM
 * file under cacheDir, stores its continuation in pendingContinuation and starts the lazily
 * created NativeNui engine. pcmToWav wraps raw PCM in a 44-byte WAV header, and saveFmodSound
 * renders a file through an FmodSound effect into a WAV in the app cache. pendingContinuation,
 * outputStream and outputPath form one set of per-request state: startSynthesis replaces it, its
 * failure path resets it and release clears it.
 */
package app.voice

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import audio.WavHeaderWriter
import com.alibaba.idst.nui.CommonUtils
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.NativeNui
import com.demon.fmodsound.FmodSound
import net.surina.soundtouch.SoundTouch
import com.solvenia.vv.data.api.QuickNoteApiService
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import org.json.JSONException
import org.json.JSONObject

class EntertainmentTts(val context: AppCompatActivity, val apiService: QuickNoteApiService) {
    /**
     * Created on the first getOrCreateNui call and dropped by release, so the next call after
     * release builds a fresh engine.
     */
    private var nativeNui: NativeNui? = null
    var running = false
    /**
     * isRunning reads and writes running through a property reference; without the JvmName, both
     * setters would compile to setRunning and clash on the JVM.
     */
    @set:JvmName("setIsRunning")
    var isRunning by ::running
    private val ttsCallback by lazy { TtsCallbackHandler(this) }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    var remoteTtsToken = ""
    var remoteTtsAppKey = ""
    var outputStream: java.io.OutputStream? = null
    val mutex = Mutex()
    val soundTouch = lazy { SoundTouch() }
    @Volatile var pendingContinuation: CancellableContinuation<File>? = null
    @Volatile var outputPath: String? = null
    /**
     * startSynthesis writes one <millis>.pcm file here per call and creates the directory on
     * demand.
     */
    val cacheDir = context.externalCacheDir?.absolutePath + File.separator + "EntertainmentVoice"

    /**
     * 获取nui_tt
     */
    val assetsPath: String get() = CommonUtils.getModelPath(context)

    /**
     * Creates the engine once in TTS mode and reuses it. Each construction failure is logged and
     * rethrown as RuntimeException; when a NoSuchMethodError caused an
     * ExceptionInInitializerError, that NoSuchMethodError becomes the cause.
     */
    fun getOrCreateNui(): NativeNui {
        if (nativeNui == null) {
            try {
                nativeNui = NativeNui(Constants.ModeType.MODE_TTS)
            } catch (e: UnsatisfiedLinkError) {
                Log.e(TAG, "NativeNui初始化失败：Native库加载错误", e)
                throw RuntimeException("NativeNui初始化失败：Native库加载失败，可能是库文件缺失或版本不匹配。错误: ${e.message}", e)
            } catch (e: NoSuchMethodError) {
                Log.e(TAG, "NativeNui初始化失败：JNI方法找不到", e)
                throw RuntimeException("NativeNui初始化失败：JNI方法不匹配，可能是Native库版本与Java类不匹配。错误: ${e.message}", e)
            } catch (e: ExceptionInInitializerError) {
                Log.e(TAG, "NativeNui初始化失败：类初始化错误", e)
                val cause = e.cause
                if (cause is NoSuchMethodError) {
                    throw RuntimeException("NativeNui初始化失败：JNI方法不匹配，可能是Native库版本与Java类不匹配。错误: ${cause.message}", cause)
                }
                throw RuntimeException("NativeNui初始化失败：类初始化错误。错误: ${e.message}", e)
            } catch (e: Exception) {
                Log.e(TAG, "NativeNui初始化失败：未知错误", e)
                throw RuntimeException("NativeNui初始化失败: ${e.message}", e)
            }
        }
        return nativeNui!!
    }

    /**
     * Suspends until pendingContinuation is resumed, but this method only resumes it on failure.
     * State left by an earlier call is closed and cleared first, so only the newest request owns
     * the stream and path.
     */
    suspend fun startSynthesis(text: String): File {
        return suspendCancellableCoroutine { continuation ->
            try {
                if (pendingContinuation != null || outputStream != null) {
                    try {
                        outputStream?.close()
                    } catch (e: Exception) {
                        Log.e(TAG, "关闭旧的outputFile失败", e)
                    }
                    outputStream = null
                    pendingContinuation = null
                    outputPath = null
                }
                pendingContinuation = continuation
                val now = System.currentTimeMillis()
                // Example: at millis 1000 the file is <cacheDir>/1000.pcm; a leftover file with
                // that name is deleted before the stream opens it.
                outputPath = cacheDir + File.separator + now + ".pcm"
                val pcmFile = File(outputPath!!)
                val dir = File(cacheDir)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                if (pcmFile.exists()) {
                    pcmFile.delete()
                }
                outputStream = FileOutputStream(pcmFile)
                val nui = getOrCreateNui()
                nui.startTts("1", "", text)
            } catch (e: Exception) {
                // Any failure, including engine creation in getOrCreateNui, closes the stream,
                // resets all three fields so the next call starts clean, and resumes the caller
                // with a wrapped RuntimeException.
                Log.e(TAG, "生成原始音频失败", e)
                try {
                    outputStream?.close()
                } catch (e2: Exception) {
                    Log.e(TAG, "关闭outputFile失败", e2)
                }
                outputStream = null
                pendingContinuation = null
                outputPath = null
                continuation.resumeWithException(RuntimeException("生成原始音频失败: ${e.message}", e))
            }
        }
    }

    /**
     * effectCode, the FmodSound effect type, is passed to saveSoundAsync and also used in the
     * output name; the millisecond suffix keeps repeated calls from overwriting each other.
     */
    suspend fun saveFmodSound(file: File, effectCode: Int): File {
        // Output goes to the internal cache dir, not the cacheDir field; e.g. effectCode 3 at
        // millis 5000 yields tts_entertainment_3_5000.wav.
        val outputDir = context.cacheDir
        val tempOutputFile =
            File(outputDir, "tts_entertainment_${effectCode}_${System.currentTimeMillis()}.wav")

        val inputPath = file.absolutePath
        val outputPath = tempOutputFile.absolutePath
        // On the normal path the coroutine resumes only from the listener: onSuccess yields the
        // WAV file, and onError yields an exception carrying the code and message. Synchronous
        // throws, such as native library load failures, become RuntimeExceptions with a reason for
        // each error type.
        return suspendCancellableCoroutine { continuation ->
            try {
                FmodSound.saveSoundAsync(inputPath, effectCode, outputPath, object : FmodSound.SaveSoundListener {
                    override fun onSuccess() {
                        continuation.resume(tempOutputFile)
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        continuation.resumeWithException(RuntimeException("FmodSound处理失败: $errorMessage (错误码: $errorCode)"))
                    }
                })
            } catch (e: UnsatisfiedLinkError) {
                Log.e(TAG, "FmodSound初始化失败：Native库加载错误", e)
                continuation.resumeWithException(RuntimeException("FmodSound初始化失败：Native库加载失败，可能是库文件缺失或版本不匹配。错误: ${e.message}", e))
            } catch (e: ExceptionInInitializerError) {
                Log.e(TAG, "FmodSound初始化失败：类初始化错误", e)
                val cause = e.cause
                if (cause is UnsatisfiedLinkError) {
                    continuation.resumeWithException(RuntimeException("FmodSound初始化失败：Native库加载失败，可能是库文件缺失或版本不匹配。错误: ${cause.message}", cause))
                } else {
                    continuation.resumeWithException(RuntimeException("FmodSound初始化失败：类初始化错误。错误: ${e.message}", e))
                }
            } catch (e: NoClassDefFoundError) {
                Log.e(TAG, "FmodSound初始化失败：类定义未找到", e)
                continuation.resumeWithException(RuntimeException("FmodSound初始化失败：类定义未找到，可能是native库加载失败。错误: ${e.message}", e))
            } catch (e: Exception) {
                Log.e(TAG, "FmodSound初始化失败：未知错误", e)
                continuation.resumeWithException(RuntimeException("FmodSound初始化失败: ${e.message}", e))
            }
        }
    }


    /**
     * 释放资源
     */
    /** Speaks [text] in the entertainment voice [effect] (SoundInitializer); the WAV file. */
    suspend fun synthesize(text: String, effect: String): File = SoundInitializer(this, effect, text)()

    /**
     * Drops the pending continuation without resuming it, then closes the stream and releases the
     * engine. All steps share one try, so if closing the stream throws, tts_release, clearing
     * nativeNui and resetting running are skipped, leaving only a log entry.
     */
    fun release() {
        try {
            pendingContinuation = null
            outputPath = null
            outputStream?.close()
            outputStream = null
            nativeNui?.tts_release()
            nativeNui = null
            running = false
        } catch (e: Exception) {
            Log.e(TAG, "释放资源失败", e)
        }
    }

    /**
     * Needs remoteTtsAppKey and remoteTtsToken set beforehand; adds the device serial and the
     * given workspace. On JSONException it logs and returns an empty string instead of throwing.
     */
    fun buildInitParams(workspace: String): String {
        try {
            val params = JSONObject()
            params.put("app_key", remoteTtsAppKey)
            params.put("token", remoteTtsToken)
            params.put("url", "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1")
            params.put("mode_type", "2")
            params.put("device_id", Build.SERIAL)
            params.put("workspace", workspace)
            return params.toString()
        } catch (e: JSONException) {
            val errorMsg = "生成初始化参数失败"
            Log.e(TAG, errorMsg, e)
            return ""
        }
    }

    companion object {
        private const val TAG = "FmodEntertainmentVoice"

        /**
         * Assumes 16 kHz, mono, 16-bit PCM. Returns without writing when the PCM file is missing
         * or the header is not exactly 44 bytes; other failures are logged, not thrown, so the
         * caller gets no signal either way.
         */
        fun pcmToWav(pcmFilePath : String, wavFilePath : String) {
            try {
                val pcmFile = File(pcmFilePath)
                if (!pcmFile.exists()) {
                    return
                }
                val totalPcmFileSize = pcmFile.length().toInt()

                // Example: 32000 PCM bytes give chunkSize 32036, blockAlign 2 and byteRate 32000,
                // which is exactly one second of audio.
                val wavFileHeader = WavHeaderWriter().apply {
                    chunkSize = totalPcmFileSize + 44 - 8  // RIFF chunk size: fileLength(WAV) - 8
                    subChunk1Size = 16  // FormatSubchunk size
                    bitsPerSample = 16  // BitsPerSample
                    audioFormat = 1   // SoundFormat (1 = PCM)
                    numChannels = 1   // Channels (1 = Mono, 2 = Stereo)
                    sampleRate = 16000  // SamplesPerSecond
                    blockAlign = (bitsPerSample * numChannels / 8).toShort()  // BlocksAlign: sampleSize * (BitPerSample / 8)
                    byteRate = blockAlign * sampleRate  // BytesPerSecond: blockAlign * SamplesPerSecond
                    dataSize = totalPcmFileSize  // DataSize
                }
                val headerBuffer = wavFileHeader.toBytes()
                if (headerBuffer.size != 44) return

                // 写入采样数据
                val buffer = ByteArray(1024 * 4)
                BufferedOutputStream(FileOutputStream(wavFilePath)).use { wavOutput ->
                    wavOutput.write(headerBuffer, 0, headerBuffer.size)
                    BufferedInputStream(FileInputStream(pcmFile)).use { pcmInput ->
                        var size: Int = pcmInput.read(buffer)
                        while (size != -1) {
                            wavOutput.write(buffer, 0, size)
                            size = pcmInput.read(buffer)
                        }
                    }
                }
                // The PCM file is deleted only after a full copy; an exception leaves it in place.
                // 删除原始PCM文件
                pcmFile.delete()
            } catch (e: Exception) {
                Log.e(TAG, "PCM转WAV失败", e)
            }
            
        }
    }



}
