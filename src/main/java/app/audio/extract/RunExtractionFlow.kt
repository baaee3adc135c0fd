/*
 * Checks quota, then on the main thread either opens the video-only media picker or first gets
 * storage access, and dismisses the loading dialog at the end. A preferences flag tells whether
 * the permission explanation was already shown. On API 33 and above the picker opens without a
 * permission check; below that READ_EXTERNAL_STORAGE must be granted, requested directly, or
 * explained first through a dialog.
 */
package app.audio.extract

import android.Manifest
import android.os.Build
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.dialog.LoadingDialog
import app.tasks.OnePassCallback
import app.voice.DialogHelper
import com.solvenia.vv.R
import com.solvenia.vv.ui.video.VideoExtractAudioActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RunExtractionFlow(
    private val listener: LoadingDialog,
    private val activity: VideoExtractAudioActivity
) {
    suspend fun execute() {
        try {
            // When checkQuota returns false nothing is launched, and only the finally block runs.
            if (activity.checkQuota()) {
                // Activity result launchers and dialogs are driven from the main thread, so the
                // whole branch switches there.
                withContext(Dispatchers.Main) {
                    val sharedPrefs = activity.getSharedPreferences("media_permission_prefs", 0)
                    // The default false means the explanation dialog comes before any picker or
                    // request until the flag is set; this class only reads it.
                    val shown = sharedPrefs.getBoolean("video_pick_permission_explained", false)
                    if (Build.VERSION.SDK_INT >= 33) {
                        // On API 33 and above the flag alone decides between opening the picker
                        // and showing the album explanation.
                        if (shown) {
                            activity.pickMediaLauncher.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)
                            )
                        } else {
                            val message = activity.getString(R.string.permission_request_video_album_content, activity.getString(R.string.app_name))
                            // PermissionAction with 1 is the dialog's positive action for the album
                            // explanation.
                            val pos = PermissionAction(activity, 1)
                            DialogHelper.showPermissionDialog(
                                activity,
                                message,
                                pos,
                                OnePassCallback.onDenied,
                                OnePassCallback.onCancelled,
                                OnePassCallback.onDismissed
                            )
                        }
                    } else {
                        // Below API 33 only READ_EXTERNAL_STORAGE can be picked here, since the
                        // version test fails in this branch.
                        val granted = ContextCompat.checkSelfPermission(activity, if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED
                        if (granted) {
                            activity.pickMediaLauncher.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)
                            )
                        } else if (shown) {
                            activity.requestPermissionLauncher.launch(
                                if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        } else {
                            val message = activity.getString(R.string.permission_request_video_legacy_content, activity.getString(R.string.app_name))
                            // Action 2 pairs with the legacy storage message, as action 1 pairs
                            // with the album one above.
                            val pos = PermissionAction(activity, 2)
                            DialogHelper.showPermissionDialog(
                                activity,
                                message,
                                pos,
                                OnePassCallback.onDenied,
                                OnePassCallback.onCancelled,
                                OnePassCallback.onDismissed
                            )
                        }
                    }
                }
            }
        } finally {
            // Runs after any branch, after a false quota check and after a thrown exception, so
            // the loading dialog does not stay on screen.
            withContext(Dispatchers.Main) { listener.dismiss() }
        }
    }
}
