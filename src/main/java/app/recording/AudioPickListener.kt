package app.recording

import android.net.Uri

/** The audio picker's host, as its category pages call it. */
interface AudioPickListener {
    fun hasAudioPermission(): Boolean
    fun requestAudioPermission()
    fun onOpenFileManager()
    fun onAudioFileSelected(uri: Uri)
}
