/*
 * Stops recognition through the view model. On an exception it logs it and returns Log.e's int
 * result.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

internal suspend fun VoiceRecordLiveActivity.stopRecording(): Any? {
    // 停止录音
    return try {
        viewModel.stopRecognition()
    } catch (e: Exception) {
        Log.e("VoiceRecordLiveActivity", "onDestroy 中调用 stopRecording 异常", e)
    }
}
