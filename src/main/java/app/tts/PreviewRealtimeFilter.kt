/*
 * Accepts only file names starting with "preview_realtime_"; a null name throws.
 */
package app.tts

import java.io.File

class PreviewRealtimeFilter : java.io.FilenameFilter {
    override fun accept(
        dir: File?,
        name: String?,
    ): Boolean = name!!.startsWith("preview_realtime_")
}
