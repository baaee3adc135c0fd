package com.solvenia.vv.service

import android.app.Application
import android.util.Log
import app.config.ConfigManager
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
    private var onSuccessCallback: ((app.voice.VoiceprintProfile) -> Unit)? = null
    private var onErrorCallback: ((String) -> Unit)? = null
    private var onCompleteCallback: (() -> Unit)? = null

    private val _voiceprints = MutableStateFlow<List<app.voice.VoiceprintProfile>>(emptyList())
    val voiceprints: StateFlow<List<app.voice.VoiceprintProfile>> = _voiceprints.asStateFlow()

    private val _recognizedSpeakers = MutableStateFlow<List<app.voice.RecognizedSpeaker>>(emptyList())
    val recognizedSpeakers: StateFlow<List<app.voice.RecognizedSpeaker>> = _recognizedSpeakers.asStateFlow()

    private val _progress = MutableStateFlow(0f)
    val progress: StateFlow<Float> = _progress.asStateFlow()

    private val _isListening = MutableStateFlow(false)
    val isListening: StateFlow<Boolean> = _isListening.asStateFlow()

    /**
     * A passed-in engine takes precedence; otherwise one is created from configManager.
     */
    private val engine: AzureSpeechService = speechEngine ?: AzureSpeechService(configManager)

    private val speakerCache = LinkedHashMap<String, Any>()

    // 颜色缓存：同一键始终返回同一颜色
    private val colorsByKey = mutableMapOf<String, String>()
    private var colorIndex = 0
    private val colorPalette = arrayOf("#3B82F6", "#A855F7", "#22C55E", "#FB923C", "#EC4899", "#06B6D4", "#FACC15", "#F87171")

    /**
     * Returns the cached color for a key. The first eight new keys take palette colors in order.
     * Later keys get a random color with each channel in 50..200, e.g. r=50, g=150, b=200 gives
     * #3296C8.
     */
    private fun assignColor(key: String): String = colorsByKey.getOrPut(key) {
        if (colorIndex < colorPalette.size) {
            colorPalette[colorIndex++]
        } else {
            val r = (50..200).random()
            val g = (50..200).random()
            val b = (50..200).random()
            // Keeps counting past the palette size, so every later key takes the random branch.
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
            // The flag is cleared before the engine call, so it reads false even if stopping the
            // engine throws.
            _isListening.value = false
            engine.stopRecognition()
        } catch (e: Exception) {
            Log.e(TAG, "停止声纹识别失败", e)
        }
    }
}
