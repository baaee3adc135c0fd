/*
 * Routes two kinds of activity results back to the pick activity: mode 0 treats the result as a
 * storage-permission grant, and any other mode treats it as the result of a file pick.
 */
package app.recording

import android.app.Activity
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.dialog.PermissionType
import app.voice.DialogHelper
import com.solvenia.vv.R
import com.solvenia.vv.ui.voice.AudioFilePickActivity

// mode 0：存储权限请求结果；其他：选择音频文件的结果
class AudioPickResultCallback(
    private val activity: AudioFilePickActivity,
    private val mode: Int,
) : ActivityResultCallback<Any?> {
  override fun onActivityResult(result: Any?) {
    when (mode) {
      0 -> {
        // The unchecked casts require mode 0 to be paired with a launcher that yields Boolean, and
        // other modes with one that yields ActivityResult, or a ClassCastException is thrown.
        val granted = result as Boolean
        if (!granted) {
          Toast.makeText(activity, R.string.audio_pick_permission_denied, Toast.LENGTH_SHORT).show()
          DialogHelper.showPermissionSettingsDialog(activity, PermissionType.STORAGE, null)
        }
        activity.onOpenFileManager()
      }
      else -> {
        val activityResult = result as ActivityResult
        val uri = activityResult.data?.data
        // A cancelled pick, or one without a URI, is dropped without any message.
        if (activityResult.resultCode == Activity.RESULT_OK && uri != null) {
          activity.onAudioFileSelected(uri)
        }
      }
    }
  }
}
