package com.solvenia.vv.service

import android.util.Log
import app.config.ConfigManager
import com.microsoft.cognitiveservices.speech.PropertyId
import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.transcription.ConversationTranscriber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 实时语音转写（Azure ConversationTranscriber）：预加载、开始、停止、断网重连。
 * Results reach onResult(text, isFinal, speakerId, speakerColor, timestampSeconds) on the main thread.
 */
class AzureSpeechService(val configManager: ConfigManager) {
    companion object {
        @Volatile
        var instance: AzureSpeechService? = null
    }

    @Volatile var prepared = false
    @Volatile var preloadFailed = false
    @Volatile var transcriber: ConversationTranscriber? = null
    @Volatile var transcribing = false
    @Volatile var retryPending = false
    var retryCount = 0
    var lastRetryTime = 0L
    var failureCount = 0

    private val speakerColors = mutableMapOf<String, String>()
    private val palette = arrayOf("#3B82F6", "#A855F7", "#22C55E", "#FB923C", "#EC4899", "#06B6D4")

    fun getSpeakerColor(speakerId: String): String =
        synchronized(speakerColors) { speakerColors.getOrPut(speakerId) { palette[speakerColors.size % palette.size] } }

    private fun createTranscriber(): ConversationTranscriber {
        val cfg = configManager.getAzureSpeechConfig() ?: throw Exception("Azure配置未加载")
        val speechConfig = SpeechConfig.fromSubscription(cfg.subscriptionKey, cfg.region)
        speechConfig.setSpeechRecognitionLanguage(cfg.language)
        speechConfig.setProperty(PropertyId.SpeechServiceResponse_DiarizeIntermediateResults, "true")
        if (!cfg.endpoint.isNullOrEmpty()) speechConfig.setEndpointId(cfg.endpoint)
        return ConversationTranscriber(speechConfig, AudioConfig.fromDefaultMicrophoneInput())
    }

    /** Builds the transcriber ahead of the first recording; false when the config is missing. */
    suspend fun prepareRecognizer(): Boolean = withContext(Dispatchers.IO) {
        try {
            if (transcriber == null) transcriber = createTranscriber()
            prepared = true
            preloadFailed = false
            true
        } catch (e: Exception) {
            Log.e("AzureSpeechService", "预加载失败", e)
            preloadFailed = true
            false
        }
    }

    fun startTranscription(
        onResult: (String, Boolean, String, String, Long) -> Unit,
        onError: (String) -> Unit,
        onVolumeLevel: (Int) -> Unit,
        onRestart: (() -> Unit)?
    ) {
        try {
            if (transcriber == null) transcriber = createTranscriber()
            attachListeners(onResult, onError, onVolumeLevel, onRestart)
            transcribing = true
            transcriber!!.startTranscribingAsync().get()
        } catch (e: Exception) {
            transcribing = false
            onError("启动识别失败: ${e.message}")
        }
    }

    internal fun attachListeners(
        onResult: (String, Boolean, String, String, Long) -> Unit,
        onError: (String) -> Unit,
        onVolumeLevel: (Int) -> Unit,
        onRestart: (() -> Unit)?
    ) {
        val t = transcriber ?: return
        t.transcribing.addEventListener(RecognizingEventHandler(this, onResult, onVolumeLevel))
        t.transcribed.addEventListener { _, e ->
            val text = e.result.text
            if (e.result.reason == ResultReason.RecognizedSpeech && !text.isNullOrEmpty()) {
                val speakerId = e.result.speakerId ?: "Unknown"
                val color = getSpeakerColor(speakerId)
                CoroutineScope(Dispatchers.Main).launch { onResult(text, true, speakerId, color, System.currentTimeMillis() / 1000) }
            }
        }
        t.canceled.addEventListener(CanceledEventHandler(this, onResult, onError, onVolumeLevel, onRestart))
        t.sessionStopped.addEventListener(SessionEventHandler2(this))
    }

    /** Tries again after 1 s per attempt, up to [maxRetries]; then the error is reported and transcription ends. */
    internal fun scheduleReconnect(
        onResult: (String, Boolean, String, String, Long) -> Unit,
        onError: (String) -> Unit,
        onVolumeLevel: (Int) -> Unit,
        onRestart: (() -> Unit)?,
        attempt: Int,
        maxRetries: Int
    ) {
        if (attempt >= maxRetries) {
            retryPending = false
            transcribing = false
            CoroutineScope(Dispatchers.Main).launch { onError("网络连接失败，已停止识别") }
            return
        }
        retryPending = true
        retryCount = attempt + 1
        onRestart?.invoke()
        CoroutineScope(Dispatchers.IO).launch {
            startTranscriptionCoroutine(1000L * retryCount, this@AzureSpeechService, onResult, onError, onVolumeLevel, onRestart, maxRetries)
        }
    }

    internal fun releaseRecognizer() {
        transcriber?.let { runCatching { it.stopTranscribingAsync().get() }; it.close() }
        transcriber = null
        prepared = false
    }

    fun stopRecognition() {
        transcribing = false
        retryPending = false
        releaseRecognizer()
    }
}
