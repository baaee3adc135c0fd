package app.recording

import android.net.Uri
import com.solvenia.vv.ui.voice.TextToSpeechFragment

/**
 * Yields 0 when no stream opens; the stream is closed after reading.
 */
suspend fun readStreamSize(fragment: TextToSpeechFragment, uri: Uri): Long =
        fragment.requireContext().contentResolver.openInputStream(uri)?.use { it.available().toLong() } ?: 0L
