/*
 * Routes clicks on the video extract screen by an action code fixed at construction. Code 0 closes
 * the activity, code 1 shows a loading dialog and runs the extraction flow in the activity's
 * lifecycle scope, and any other code opens the link import dialog. Both paths other than close
 * check login first, and they open LoginActivity instead when no user is logged in.
 */
package app.audio.extract

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.dialog.LoadingDialog
import app.tasks.DialogDismissListener
import app.voice.AuthTokenStore
import com.solvenia.vv.R
import com.solvenia.vv.databinding.DialogVideoLinkImportBinding
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.video.VideoExtractAudioActivity
import kotlinx.coroutines.launch

class ClickHandler(val activity: VideoExtractAudioActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Starts true and is cleared only when the login screen is opened, so one click never both
        // redirects to login and continues.
        var loginChecked = true
        val helper = AuthTokenStore.Companion
        when (action) {
            0 -> {
                activity.finish()
            }
            1 -> {
                if (!helper.getInstance(activity).isLoggedIn()) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                    loginChecked = false
                }
                if (loginChecked) {
                    val loadingDialog = LoadingDialog(activity)
                    loadingDialog.showLoading(activity.getString(R.string.video_pick_preparing))
                    // The coroutine is tied to the activity's lifecycle, and the flow receives the
                    // loading dialog that is already showing.
                    activity.lifecycleScope.launch {
                        RunExtractionFlow(loadingDialog, activity).execute()
                    }
                }
            }
            else -> {
                if (!helper.getInstance(activity).isLoggedIn()) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                    loginChecked = false
                }
                if (loginChecked) {
                    val builder = DialogVideoLinkImportBinding.inflate(activity.layoutInflater)
                    val dialog = AlertDialog.Builder(activity, R.style.LightDialogTheme).setView(builder.root).create()
                    builder.btnCancel.setOnClickListener(DialogDismissListener(dialog, 14))
                    builder.btnSubmit.setOnClickListener(app.tasks.ClickHandler(builder, activity, 10, dialog))
                    dialog.show()
                    // The transparent background is set after show(), and the ?. skips this step
                    // when the dialog has no window.
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                }
            }
        }
    }
}
