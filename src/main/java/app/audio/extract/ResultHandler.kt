/*
 * Receives activity results for the extract screen and branches on a type code. Code 0 treats the
 * result as the picked video Uri and, when one was chosen, starts audio extraction in the
 * lifecycle scope. Any other code treats the result as a permission grant and opens the video
 * picker, or shows the storage-denied dialog when permission was refused.
 */
package app.audio.extract

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.dialog.PermissionType
import app.voice.DialogHelper
import com.solvenia.vv.ui.video.VideoExtractAudioActivity
import kotlinx.coroutines.launch

class ResultHandler(val activity: VideoExtractAudioActivity, val type: Int) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (type) {
            0 -> {
                val uri = result as Uri?
                if (uri != null) {
                    activity.lifecycleScope.launch {
                        ExtractAudioFromUriAction(activity, uri)(this)
                    }
                }
            }
            else -> {
                // A result that is not a Boolean throws ClassCastException here, so only the
                // permission contract's launcher should use a non-zero type.
                val granted = result as Boolean
                if (granted) {
                    activity.pickMediaLauncher.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
                } else {
                    DialogHelper.showPermissionDeniedDialog(activity, PermissionType.STORAGE)
                }
            }
        }
    }
}
