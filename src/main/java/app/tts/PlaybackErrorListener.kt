/*
 * Handles a MediaPlayer error on the text-to-speech result screen. It cancels the delayed loading
 * dialog, closes the dialog if it already appeared, tells the user playback failed, and resets the
 * activity's playing state.
 */
package app.tts

import android.media.MediaPlayer
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import kotlin.jvm.internal.Ref

/**
 * 音频播放错误监听器
 */
class PlaybackErrorListener(
    private val activity: TextToSpeechResultActivity,
    private val showDialogRunnable: Runnable,
    private val loadingDialogShown: Ref.BooleanRef,
) : MediaPlayer.OnErrorListener {
    override fun onError(
        mp: MediaPlayer,
        what: Int,
        extra: Int,
    ): Boolean {
        android.util.Log.e("TTS_Result", "[结果页面] 音频播放错误: what=$what, extra=$extra")
        // Removing the pending runnable stops the loading dialog from popping up after playback
        // has already failed.
        activity.handler.removeCallbacks(showDialogRunnable)
        // The flag is a shared BooleanRef, so resetting it here is seen by the code that posted
        // the runnable.
        if (loadingDialogShown.element) {
            activity.loadingDialog?.dismiss()
            activity.loadingDialog = null
            loadingDialogShown.element = false
        }
        android.widget.Toast.makeText(activity, "播放失败", android.widget.Toast.LENGTH_SHORT).show()
        activity.isPlaying = false
        activity.onPlaybackStopped()
        // Returning true marks the error as handled, so MediaPlayer does not also call its
        // OnCompletionListener.
        return true
    }
}
