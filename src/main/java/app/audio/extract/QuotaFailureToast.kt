/*
 * Shows a fixed long toast. The function is marked suspend but makes no suspending call, so its
 * caller decides which thread runs it.
 */
package app.audio.extract

import android.widget.Toast
import com.solvenia.vv.ui.video.VideoExtractAudioActivity

internal suspend fun quotaFailureToast(activity: VideoExtractAudioActivity) {
    Toast.makeText(
            activity,
            "\u914d\u989d\u68c0\u67e5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
            Toast.LENGTH_LONG)
            .show()
}
