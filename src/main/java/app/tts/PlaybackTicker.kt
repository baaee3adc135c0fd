package app.tts

import android.content.Intent
import android.widget.Toast
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity

/** The result screen's playback tick (com.bumptech.glide.s type 4): every second the play time; a non-member stops at half. */
class PlaybackTicker(private val activity: TextToSpeechResultActivity) : Runnable {
    override fun run() {
        val mp = activity.mediaPlayer
        if (mp != null && mp.isPlaying) {
            val posSeconds = mp.currentPosition / 1000
            // The player's duration is used only when durationSeconds is not positive; for
            // example, 125000 ms gives 125 seconds.
            val totalSeconds = if (activity.durationSeconds > 0) activity.durationSeconds else mp.duration / 1000
            
            // A null isMember counts as non-member, and clips of 2 seconds or less are
            // never cut off.
            if (activity.isMember != true && totalSeconds > 2) {
                // Integer halving: with 125 seconds in total, playback stops once the
                // position reaches 62 seconds.
                val listenedEnough = posSeconds >= totalSeconds / 2
                if (listenedEnough) {
                    activity.stopPlayback()
                    activity.mediaPlayer?.seekTo(0)
                    activity.binding.tvPlayTime.text = String.format("00:00 / %02d:%02d", totalSeconds / 60, totalSeconds % 60)
                    Toast.makeText(activity, "需升级后播放完整结果", Toast.LENGTH_SHORT).show()
                    activity.startActivity(Intent(activity, MembershipActivity::class.java))
                    // Returning here skips the re-post below, so progress updates end
                    // after the preview is cut off.
                    return 
                }
            }
            activity.binding.tvPlayTime.text = String.format("%02d:%02d / %02d:%02d", posSeconds / 60, posSeconds % 60, totalSeconds / 60, totalSeconds % 60)
        }
        // This re-posts even while nothing is playing, so the tick keeps running when
        // playback is paused.
        activity.handler.postDelayed(this, 1000L)
    }
}
