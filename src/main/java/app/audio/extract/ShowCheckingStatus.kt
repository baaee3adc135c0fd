/*
 * Puts the loading dialog into its loading state with the video_pick_checking text; execute
 * switches no thread, so the caller picks it.
 */
package app.audio.extract

import app.dialog.LoadingDialog
import com.solvenia.vv.R
import com.solvenia.vv.ui.video.VideoExtractAudioActivity

class ShowCheckingStatus(
    private val listener: LoadingDialog,
    private val activity: VideoExtractAudioActivity
) {
    suspend fun execute() {
        val prompt1 = activity.getString(R.string.video_pick_checking)
        listener.showLoading(prompt1)
    }
}
