/*
 * Sends the backend request that marks the current note's speech synthesis as failed with a fixed
 * reason; `noteId` must be non-null.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity

internal class MarkTtsFailedCoroutine(
    private val activity: TextToSpeechSynthesisProgressActivity,
) {
    // 将当前笔记的语音合成任务标记为失败
    suspend operator fun invoke() =
        this.activity.apiService.markTextToSpeechAsFailed(
            this.activity.noteId!!,
            "用户重选音效",
        )
}
