package app.recording

import android.net.Uri
import com.solvenia.vv.ui.voice.VoiceNoteFragment
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reading one byte shows the URI opens and has content; a null stream, an empty stream or any
 * exception gives false.
 */
private suspend fun isReadableUri(fragment: VoiceNoteFragment, uri: Uri): Boolean {
        return withContext(Dispatchers.IO) {
            val context = fragment.requireContext()
            try {
                context.contentResolver.openInputStream(uri)?.use { input ->
                    input.read() >= 0
                } ?: false
            } catch (e: Exception) {
                Objects.toString(uri)
                false
            }
        }
    }
