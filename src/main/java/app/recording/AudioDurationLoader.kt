/*
 * Returns an audio Uri's duration in milliseconds via MediaUtils; requireContext needs the
 * fragment attached.
 */
package app.recording

import android.net.Uri
import com.solvenia.vv.ui.voice.VoiceNoteFragment
import app.voice.MediaUtils

internal suspend fun VoiceNoteFragment.loadAudioDuration(uri: Uri): Long {
    return MediaUtils.getAudioDurationMs(requireContext(), uri)
}
