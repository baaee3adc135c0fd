/*
 * Immutable record of one audio item's uri, name, duration, size and added time.
 */
package app.voice

import android.net.Uri

data class AudioFileItem(
    val uri: Uri,
    val displayName: String,
    val durationMs: Long,
    val sizeBytes: Long,
    val dateAddedSec: Long
)
