/*
 * Handles clicks from an AlertDialog shown by DocumentAnalysisProgressActivity. One class serves
 * several buttons: mode picks the branch of onClick, and the loosely typed fields hold that
 * branch's objects, which are cast back on click, so a mode that does not match the constructor
 * arguments fails with a ClassCastException. Modes 0 and 1 stop the activity's pending
 * countdownRunnable, clear the shared dialog-showing flag, dismiss the dialog and call
 * startAnalysis with key and the stored type string. Any other mode does nothing.
 */
package app.document.analysis

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.google.android.material.button.MaterialButton
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import com.solvenia.vv.ui.voice.RecordingDetailFragment

import kotlin.jvm.internal.Ref


class ClickActionListener : View.OnClickListener {
    /**
     * Selects the onClick branch. The six-argument constructor always sets 1, so mode 0 can only
     * come from the seven-argument constructor.
     */
    val mode: Int

    /**
     * Typed as KeyEvent.Callback so that an Activity fits. Modes 0 and 1 cast it to
     * DocumentAnalysisProgressActivity.
     */
    val owner: KeyEvent.Callback

    /**
     * In modes 0 and 1 this is a Ref.BooleanRef shared with the code that showed the dialog, and a
     * click sets it to false.
     */
    val ref: Any?

    val target: Any?

    val key: String

    /**
     * The type string passed to startAnalysis as its second argument.
     */
    val extra: Any?

    val view: Any?

    constructor(
        owner: DocumentAnalysisProgressActivity,
        ref: Ref.BooleanRef,
        dialog: AlertDialog,
        noteId: String,
        detectedType: String,
        button: MaterialButton,
    ) {
        mode = 1
        this.owner = owner
        this.ref = ref
        target = dialog
        key = noteId
        extra = detectedType
        view = button
    }

    /**
     * Assigns every field as given, including mode, without checking that the arguments match the
     * casts in that mode's branch.
     */
    constructor(
        ref: Any?,
        owner: KeyEvent.Callback,
        target: Any?,
        key: String,
        extra: Any?,
        view: Any?,
        mode: Int,
    ) {
        this.mode = mode
        this.ref = ref
        this.owner = owner
        this.target = target
        this.key = key
        this.extra = extra
        this.view = view
    }

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val isDialogShowing = ref as Ref.BooleanRef
                val activity = owner as DocumentAnalysisProgressActivity
                val dialog = target as AlertDialog
                val userSelectedType = extra as String
                val button = view as MaterialButton
                isDialogShowing.element = false
                val countdown = activity.countdownRunnable
                if (countdown != null) {
                    try {
                        // View.getHandler returns null when the button is not attached to a
                        // window, which makes this call throw. The catch then falls back to a new
                        // Handler on the main looper.
                        button.handler.removeCallbacks(countdown)
                    } catch (e: Exception) {
                        Handler(Looper.getMainLooper()).removeCallbacks(countdown)
                    }
                }
                // Cleared even when countdown was null, so after every click in this mode the
                // activity field is null.
                activity.countdownRunnable = null
                dialog.dismiss()
                activity.startAnalysis(key, userSelectedType)
            }

            // Same steps as mode 0, with two differences: cancellation sits inside an outer try
            // that only logs, and the flag is cleared after the runnable rather than before it.
            1 -> {
                val activity = owner as DocumentAnalysisProgressActivity
                val isDialogShowing = ref as Ref.BooleanRef
                val dialog = target as AlertDialog
                val detectedType = extra as String
                val button = view as MaterialButton
                try {
                    val countdown = activity.countdownRunnable
                    if (countdown != null) {
                        try {
                            button.handler.removeCallbacks(countdown)
                        } catch (e: Exception) {
                            Handler(Looper.getMainLooper()).removeCallbacks(countdown)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("DocumentAnalysisProgress", "[进度页面] 取消倒计时失败", e)
                }
                activity.countdownRunnable = null
                isDialogShowing.element = false
                // The dialog is dismissed before startAnalysis is called.
                dialog.dismiss()
                activity.startAnalysis(key, detectedType)
            }

            else -> {
                // Left out of the build (README): recording.DeleteDecisionClickListener and DialogShowListener (missing)
                // // Asks for confirmation before a key decision is deleted. The card may be null.
                // val fragment = ref as RecordingDetailFragment
                // val input = owner as EditText
                // val decisions = target as List<*>
                // val card = extra as LinearLayout?
                // val decisionViews = view as List<*>
                // val dialog = android.app.AlertDialog.Builder(
                //     fragment.requireContext(),
                //     android.R.style.Theme_Material_Light_Dialog,
                // )
                //     .setTitle("确认删除")
                //     .setMessage("确定要删除这条关键决策吗？")
                //     .setPositiveButton("确定", DeleteDecisionClickListener(input, decisions, key, card, decisionViews, fragment))
                //     .setNegativeButton("取消", null)
                //     .create()
                // // The show listener is attached before show() so that it runs on the first
                // // display.
                // dialog.setOnShowListener(DialogShowListener(dialog, fragment, 2))
                // dialog.show()
            }
        }
    }
}
