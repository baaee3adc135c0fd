package app.voice

import android.Manifest
import android.app.Activity

import androidx.core.app.ActivityCompat

/**
 * Dynamic permission request.
 *
 * @param activity Host activity used for ActivityCompat
 * @param requestCode Request code passed through to the callback
 * @param permissionGroup Which permission group to request: 0 for calendar, anything else for audio
 */
class PermissionRequestAction(
    private val activity: Activity,
    private val requestCode: Int,
    private val permissionGroup: Int
) : () -> Unit {

    /**
     * As a () -> Unit, this can be passed wherever a no-argument callback is expected.
     */
    override fun invoke() {
        requestPermissions()
    }

    private fun requestPermissions() {
        // Only 0 selects calendar access; any other value, including negative ones, requests the
        // microphone.
        when (permissionGroup) {
            0 -> {
                // Both calendar permissions go in one request, so the callback gets a two-entry
                // result array.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR
                    ),
                    requestCode
                )
            }
            else -> {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    requestCode
                )
            }
        }
    }
}
