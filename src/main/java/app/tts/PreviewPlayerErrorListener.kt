/*
 * On a preview playback error, logs both codes, releases the player and clears the activity's
 * reference, resets the previewing marker in both voice lists and shows a failure toast.
 */
package app.tts

import android.media.MediaPlayer
import android.util.Log
import android.widget.Toast

import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

/**
 * 试听播放出错：记录错误，丢弃播放器，清除两个列表的试听标记并提示
 */
class PreviewPlayerErrorListener(
    private val activity: VoiceSelectionActivity
) : MediaPlayer.OnErrorListener {
    override fun onError(
        mp: MediaPlayer?,
        what: Int,
        extra: Int
    ): Boolean {
        Log.e("VoiceSelection", "MediaPlayer错误: what=$what, extra=$extra")
        mp?.release()
        activity.previewPlayer = null
        activity.entertainmentAdapter.updatePreviewingVoice(null)
        activity.commercialAdapter.updatePreviewingVoice(null)
        Toast.makeText(activity, "播放失败", Toast.LENGTH_SHORT).show()
        // Returning true marks the error handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true
    }
}
