/*
 * Drives an AzureSpeechService engine for live transcription and exposes its state as flows.
 * Recognizer.start gives the engine a result callback. Every result counts as activity; final text
 * is appended to segments and clears partialText, while partial text replaces partialText. pause
 * and stopRecognition clear isListening and stop the engine. The class also hands out stable
 * display colours per key.
 */
package com.solvenia.vv.service

import android.app.Application
import android.util.Log
import app.config.ConfigManager
import com.solvenia.vv.ui.viewmodel.SpeechSegment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 声纹识别服务
 * 负责处理语音识别、声纹识别等功能
 */
class VoiceprintService(
    context: Application,
    configManager: ConfigManager,
    speechEngine: AzureSpeechService? = null
) {
    /**
     * scope is not used; this path reads the ConfigManager singleton, so the engine is built from
     * it.
     */
    constructor(context: Application, scope: CoroutineScope) : this(context, ConfigManager.getInstance(context))

    private var onSuccessCallback: ((SpeakerInfo) -> Unit)? = null
    internal var onErrorCallback: ((String) -> Unit)? = null
    internal var onCompleteCallback: (() -> Unit)? = null

    // The view model's callbacks; the recognizer forwards through them
    var onResult: ((String) -> Unit)? = null
    var onError: ((String) -> Unit)? = null
    var onActivity: (() -> Unit)? = null
    val isRecognizing = MutableStateFlow(false)
    val volumeLevel = MutableStateFlow(0f)

    // Sentences recognised so far (final results) and the sentence being spoken
    private val _segments = MutableStateFlow<List<SpeechSegment>>(emptyList())
    val segments: StateFlow<List<SpeechSegment>> = _segments.asStateFlow()
    private val _partialText = MutableStateFlow("")
    val partialText: StateFlow<String> = _partialText.asStateFlow()

    private val _voiceprints = MutableStateFlow<List<SpeakerInfo>>(emptyList())
    val voiceprints: StateFlow<List<SpeakerInfo>> = _voiceprints.asStateFlow()

    private val _recognizedSpeakers = MutableStateFlow<List<RecognitionResult>>(emptyList())
    val recognizedSpeakers: StateFlow<List<RecognitionResult>> = _recognizedSpeakers.asStateFlow()

    private val _progress = MutableStateFlow(0f)
    val progress: StateFlow<Float> = _progress.asStateFlow()

    private val _isListening = MutableStateFlow(false)
    val isListening: StateFlow<Boolean> = _isListening.asStateFlow()

    /**
     * An injected engine takes priority; otherwise one is built from configManager.
     */
    private val engine: AzureSpeechService = speechEngine ?: AzureSpeechService(configManager)

    private val speakerCache = LinkedHashMap<String, Any>()

    /** Runs the engine: final results become segments, partial ones the pending text. */
    inner class Recognizer {
        fun start(onFinal: (String) -> Unit, onError: (String) -> Unit, onCanceled: (String) -> Unit, onActivity: () -> Unit) {
            // Each start replaces any earlier cancel handler.
            onErrorCallback = onCanceled
            _isListening.value = true
            engine.startTranscription({ text, isFinal, _, _, timestamp ->
                onActivity()
                if (isFinal) {
                    // A new list is assigned instead of mutating the old one, so the StateFlow
                    // sees a different value and emits it.
                    _segments.value = _segments.value + SpeechSegment(timestamp * 1_000_000, text)
                    _partialText.value = ""
                    onFinal(text)
                } else {
                    _partialText.value = text
                }
            }, onError, { RecognitionCallback(this@VoiceprintService, 1)(it) }, null)
        }

        fun pause() {
            _isListening.value = false
            engine.stopRecognition()
        }
    }

    val recognizer = Recognizer()

    // 颜色缓存：同一键始终返回同一颜色
    private val colorsByKey = mutableMapOf<String, String>()
    private var colorIndex = 0
    private val colorPalette = arrayOf("#3B82F6", "#A855F7", "#22C55E", "#FB923C", "#EC4899", "#06B6D4", "#FACC15", "#F87171")

    /**
     * getOrPut keeps the same colour for a key. The first eight new keys take the palette in
     * order. After that, each new key gets a random colour with every channel in 50..200, such as
     * "#3278C8", so colours can repeat.
     */
    private fun assignColor(key: String): String = colorsByKey.getOrPut(key) {
        if (colorIndex < colorPalette.size) {
            colorPalette[colorIndex++]
        } else {
            val r = (50..200).random()
            val g = (50..200).random()
            val b = (50..200).random()
            colorIndex++
            String.format("#%02X%02X%02X", r, g, b)
        }
    }

    companion object {
        private const val TAG = "VoiceprintRecognitionService"
    }

    /**
     * 停止声纹识别
     */
    fun stopRecognition() {
        try {
            // The flag is cleared before the engine call, so it stays false even if stopping
            // throws and is only logged.
            _isListening.value = false
            engine.stopRecognition()
        } catch (e: Exception) {
            Log.e(TAG, "停止声纹识别失败", e)
        }
    }
}
