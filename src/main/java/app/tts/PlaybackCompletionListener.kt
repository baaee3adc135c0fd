/*
 * Handles `MediaPlayer` completion for two kinds of host, chosen by `action`. Action 0 resets
 * playback state on the result screen and stops its progress updates. Any other value starts
 * `CacheCleaner` on the voice selection screen. The host must match the action, or the cast throws
 * `ClassCastException`.
 */
package app.tts

import android.media.MediaPlayer
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity
import kotlinx.coroutines.launch

/**
 * 播放完成监听器
 */
class PlaybackCompletionListener(
    private val host: AppCompatActivity,
    private val action: Int
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        when (action) {
            0 -> {
                // Step: 播放完成处理
                val result = host as TextToSpeechResultActivity
                result.playing = false
                result.resetPlayer()
                // Step: 清理定时进度任务
                result.progressUpdater?.let {
                    result.handler.removeCallbacks(it)
                    result.progressUpdater = null
                }
            }
            else -> {
                // Step: 选择页试听完成处理
                val selection = host as VoiceSelectionActivity
                selection.lifecycleScope.launch { CacheCleaner(selection).clean() }
            }
        }
    }
}
