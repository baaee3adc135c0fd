/*
 * Suspendable action that passes a local video Uri to the activity's processLocalVideo; the
 * coroutine scope argument is ignored.
 */
package app.audio.extract

import android.net.Uri
import com.solvenia.vv.ui.video.VideoExtractAudioActivity
import kotlinx.coroutines.CoroutineScope

class ExtractAudioFromUriAction(val activity: VideoExtractAudioActivity, val uri: Uri) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.processLocalVideo(uri)
    }
}
