package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity

/**
 * 启动 TTS 合成任务，返回接口结果
 */
internal suspend fun TextToSpeechSynthesisProgressActivity.startSynthesisJob() =
    apiService.startSynthesis(label!!)
