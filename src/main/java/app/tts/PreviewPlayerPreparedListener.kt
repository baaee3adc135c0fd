/*
 * Once the preview audio is prepared, clears the loading marker in both voice lists and shows a
 * toast before playback begins.
 */
package app.tts

import android.media.MediaPlayer
import android.widget.Toast

import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

/**
 * 试听音频准备完成：清除两个列表的试听标记，提示后开始播放
 */
class PreviewPlayerPreparedListener(
    private val activity: VoiceSelectionActivity
) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        activity.entertainmentAdapter.updatePreviewingVoice(null)
        activity.commercialAdapter.updatePreviewingVoice(null)
        Toast.makeText(activity, "正在试听...", Toast.LENGTH_SHORT).show()
        // Playback can only begin after preparation, which is why it starts here.
        mp.start()
    }
}
