/*
 * Checks on the IO dispatcher whether a URI opens and yields at least one byte. A null stream, an
 * empty stream or any exception gives false.
 */
package app.recording

import android.net.Uri
import androidx.fragment.app.Fragment
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun isReadableUri(fragment: Fragment, uri: Uri): Boolean {
        return withContext(Dispatchers.IO) {
            // requireContext is outside the try, so a detached fragment makes this throw instead
            // of returning false.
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
