/*
 * Handles native TTS callbacks for an EntertainmentTts owner, whose fields hold the state of one
 * synthesis run. Data callbacks append PCM bytes to owner.outputStream. The end event closes that
 * stream, converts the PCM file at owner.outputPath into a WAV file in owner.cacheDir, and resumes
 * owner.pendingContinuation with that file. An error event fails the pending continuation. The
 * owner has to set the stream, path and continuation before synthesis starts, or the end event
 * only closes the stream.
 */
package app.voice

import android.util.Log

import com.alibaba.idst.nui.INativeTtsCallback

import java.io.File
import java.io.IOException

/**
 * TTS 回调处理器，处理音频数据流和事件回调。
 */
class TtsCallbackHandler(private val owner: EntertainmentTts) : INativeTtsCallback {
    override fun onTtsEventCallback(event: INativeTtsCallback.TtsEvent, task_id: String, ret_code: Int) {
        when (event) {
            INativeTtsCallback.TtsEvent.TTS_EVENT_START -> {
            }
            INativeTtsCallback.TtsEvent.TTS_EVENT_END -> {
                val continuation = owner.pendingContinuation
                val path = owner.outputPath
                // Without both a waiting continuation and a PCM path there is no one to deliver a
                // file to, so the else branch only closes and clears the stream.
                if (continuation != null && path != null) {
                    // Both fields are cleared before resuming, so a later END or ERROR event
                    // cannot resume the same continuation a second time.
                    owner.pendingContinuation = null
                    owner.outputPath = null
                    try {
                        owner.outputStream?.close()
                        owner.outputStream = null
                        val realFilePath = owner.cacheDir + File.separator + System.currentTimeMillis() + ".wav"
                        EntertainmentTts.pcmToWav(path, realFilePath)
                        val realFile = File(realFilePath)
                        // A WAV of 1000 bytes or less counts as a failed synthesis.
                        if (realFile.exists() && realFile.length() > 1000) {
                            realFile.absolutePath
                            realFile.length()
                            continuation.resumeWith(Result.success(realFile))
                        } else {
                            continuation.resumeWith(Result.failure(RuntimeException("原始音频文件生成失败或文件过小")))
                        }
                    } catch (e: Exception) {
                        Log.e("FmodEntertainmentVoice", "处理音频文件失败", e)
                        continuation.resumeWith(Result.failure(RuntimeException("处理音频文件失败: ${e.message}", e)))
                    }
                } else {
                    try {
                        owner.outputStream?.close()
                    } catch (e: Exception) {
                        Log.e("FmodEntertainmentVoice", "关闭outputFile失败", e)
                    }
                    owner.outputStream = null
                    owner.outputPath = null
                }
            }
            INativeTtsCallback.TtsEvent.TTS_EVENT_ERROR -> {
                Log.e("FmodEntertainmentVoice", "TTS合成错误 - task_id: $task_id, ret_code: $ret_code")
                val continuation = owner.pendingContinuation
                if (continuation != null) {
                    owner.pendingContinuation = null
                    continuation.resumeWith(Result.failure(RuntimeException("TTS合成失败: ret_code=$ret_code")))
                }
            }
            else -> {
                "$event"
            }
        }
    }

    override fun onTtsDataCallback(info: String, size: Int, data: ByteArray) {
        // Empty chunks are skipped. A failed write is logged and that chunk is dropped while
        // synthesis goes on.
        if (data.isNotEmpty()) {
            try {
                owner.outputStream?.write(data)
            } catch (e: IOException) {
                Log.e("FmodEntertainmentVoice", "写入PCM数据失败", e)
            }
        }
    }

    override fun onTtsVolCallback(volume: Int) {}
}
