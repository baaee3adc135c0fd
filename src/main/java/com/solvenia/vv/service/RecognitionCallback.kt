/*
 * Routes a single-argument callback to a VoiceprintService. Modes 0 and 2 treat the value as error
 * text, and every other mode treats it as a percentage for the volume level.
 */
package com.solvenia.vv.service

import android.util.Log

/**
 * 声纹识别回调：按 [mode] 处理识别错误（0、2）或进度更新（其他）。
 */
class RecognitionCallback(
    val owner: VoiceprintService,
    val mode: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> onError(value as String)
            1 -> onProgress((value as Number).toInt())
            2 -> onError(value as String)
            else -> onProgress((value as Number).toInt())
        }
    }

    fun onError(error: String) {
        Log.e("VoiceprintRecognitionService", "Azure语音识别错误: $error")
        owner.onErrorCallback?.invoke("语音识别错误: $error")
    }

    /**
     * Float division keeps the fraction, so 75 becomes 0.75 rather than 0.
     */
    fun onProgress(progress: Int) {
        // 百分比转换为 0..1
        owner.volumeLevel.value = progress / 100.0f
    }
}
