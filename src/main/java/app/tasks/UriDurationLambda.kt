/*
 * Wraps an audio-duration lookup for a URI, in milliseconds, as a callable.
 */
package app.tasks

import android.net.Uri

class UriDurationLambda(val MainActivity: com.solvenia.vv.ui.MainActivity, val uri: Uri) {
    operator fun invoke(): Long = app.voice.MediaUtils.getAudioDurationMs(MainActivity, uri)
}
