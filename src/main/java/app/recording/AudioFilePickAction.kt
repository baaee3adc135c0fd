/*
 * Runs one of three follow-ups for the audio picker screen when called as a function, chosen by
 * the integer given at construction.
 */
package app.recording

import android.Manifest
import android.content.Intent
import android.os.Build
import com.solvenia.vv.ui.voice.AudioFilePickActivity
import com.solvenia.vv.ui.membership.MembershipActivity

class AudioFilePickAction(
    private val activity: AudioFilePickActivity,
    // 0: open membership, 1: request audio read permission, other: leave the picker
    private val action: Int
) : () -> Unit {
    override operator fun invoke() {
        when (action) {
            0 -> activity.startActivity(Intent(activity, MembershipActivity::class.java))
            1 -> {
                // The request flag is reset before the permission prompt is launched, while branch
                // 0 leaves the flag as it is.
                activity.permissionRequested = false
                // API level 33 (TIRAMISU) and above use the audio-specific media permission, and
                // older releases fall back to external storage read.
                val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Manifest.permission.READ_MEDIA_AUDIO
                } else {
                    Manifest.permission.READ_EXTERNAL_STORAGE
                }
                activity.permissionLauncher.launch(permission)
            }
            else -> {
                activity.permissionRequested = false
                activity.exitOrSubmit()
            }
        }
    }
}
