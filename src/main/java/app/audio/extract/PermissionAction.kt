/*
 * A no-argument callback whose behaviour is chosen by a type code. Code 0 opens
 * MembershipActivity, code 1 opens the video-only system picker, and any other code asks for
 * permission to read video. Before their launcher fires, codes 1 and above record in private
 * preferences that the permission explanation was shown.
 */
package app.audio.extract

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.video.VideoExtractAudioActivity

class PermissionAction(val activity: VideoExtractAudioActivity, val type: Int) : Function0<Unit> {
    override fun invoke() {
        when (type) {
            0 -> {
                activity.startActivity(Intent(activity, MembershipActivity::class.java))
            }
            1 -> {
                activity.getSharedPreferences("media_permission_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("video_pick_permission_explained", true)
                        .apply()
                activity.pickMediaLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
            }
            else -> {
                activity.getSharedPreferences("media_permission_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("video_pick_permission_explained", true)
                        .apply()
                // Android 13 (TIRAMISU) and later ask for READ_MEDIA_VIDEO, and older versions ask
                // for READ_EXTERNAL_STORAGE instead. The grant or denial goes to the callback
                // registered with the activity's permission launcher.
                activity.requestPermissionLauncher.launch(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                "android.permission.READ_MEDIA_VIDEO"
                        else "android.permission.READ_EXTERNAL_STORAGE")
            }
        }
    }
}
