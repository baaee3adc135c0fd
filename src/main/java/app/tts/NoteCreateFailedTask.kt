/*
 * Turns off the loading state and shows a short retry toast after note creation fails.
 */
package app.tts

import android.widget.Toast

import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity

/**
 * 笔记创建失败：结束加载状态并提示重试
 */
internal suspend fun TextToSpeechInputActivity.noteCreateFailed() {
    setLoadingState(false)
    Toast.makeText(this, "创建笔记失败，请重试", Toast.LENGTH_SHORT).show()
}
