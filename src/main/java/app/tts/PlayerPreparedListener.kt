/*
 * Called when the MediaPlayer finishes asynchronous preparation, this cancels or closes the
 * loading dialog, shows the total duration, starts playback and posts the progress ticker.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import kotlin.jvm.internal.Ref

/**
 * 结果页：播放器异步准备完成后显示时长并开始播放
 */
internal class PlayerPreparedListener(
    private val activity: TextToSpeechResultActivity,
    private val showDialogRunnable: Runnable,
    private val loadingDialogShown: Ref.BooleanRef
) : android.media.MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: android.media.MediaPlayer) {
        val playerInstance = mp
        // Removing the delayed runnable first keeps a not-yet-shown dialog from ever appearing; if
        // it already ran, the flag says to dismiss it.
        activity.handler.removeCallbacks(showDialogRunnable)
        if (loadingDialogShown.element) {
            activity.loadingDialog?.dismiss()
            activity.loadingDialog = null
            loadingDialogShown.element = false
        }
        val durationMs = playerInstance.duration
        // Integer division truncates; for example, 125400 ms gives 125 s, shown as 02:05.
        activity.durationSeconds = durationMs / 1000
        val dm = activity.durationSeconds / 60
        val ds = activity.durationSeconds % 60
        activity.binding.durationText.text = String.format("00:00 / %02d:%02d", dm, ds)
        playerInstance.start()
        activity.isPlaying = true
        activity.updatePlayState()
        activity.progressTask = PlaybackTicker(activity)
        activity.handler.post(activity.progressTask!!)
    }
}
