/*
 * Wraps a remote video path string as a suspendable action that hands it to the activity's
 * processRemoteVideo.
 */
package app.audio.extract

import com.solvenia.vv.ui.video.VideoExtractAudioActivity
import kotlinx.coroutines.CoroutineScope

class ExtractAudioFromPathAction(val activity: VideoExtractAudioActivity, val text: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.processRemoteVideo(text)
    }
}
