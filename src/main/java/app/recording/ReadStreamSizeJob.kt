package app.recording

import android.net.Uri
import com.solvenia.vv.ui.voice.TextToSpeechFragment

/**
 * Counts the stream's bytes to its end (available() gives only what reads without blocking).
 * Yields 0 when no stream opens; the stream is closed after reading.
 */
suspend fun readStreamSize(fragment: TextToSpeechFragment, uri: Uri): Long =
        fragment.requireContext().contentResolver.openInputStream(uri)?.use { stream ->
            val buffer = ByteArray(8192)
            generateSequence { stream.read(buffer).takeIf { it >= 0 } }.sumOf { it.toLong() }
        } ?: 0L
