/*
 * Runs the button or item click for several dialogs, chosen by an index fixed at construction. The
 * target is cast to the type each index expects, so a mismatched pairing throws ClassCastException
 * only when the user clicks. The which argument is the list position or button code that
 * DialogInterface reports.
 */
package app.document.analysis

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.tasks.DialogDismissListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.a_2
import com.solvenia.vv.R
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.profile.ProfileFragment
import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity
import kotlin.jvm.internal.Ref

/**
 * 按 index 分派各对话框的按钮点击处理，target 为对应的页面或选中项引用。
 */
class DialogClickListener(
    val target: Any,
    val index: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        when (index) {
            0 -> {
                // Left out of the build (README): ui.document.DocumentAnalysisActivity (left out)
                // val activity = target as DocumentAnalysisActivity
                // Toast.makeText(activity, "跳转到会员页面", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                // requireContext() throws if the fragment is no longer attached. After starting
                // the login page, the hosting activity is finished through the nullable
                // fragment.activity.
                val fragment = target as ProfileFragment
                Toast.makeText(fragment.requireContext(), "已退出登录", Toast.LENGTH_SHORT).show()
                val intent = Intent(fragment.requireContext(), LoginActivity::class.java)
                // The extra carries the class name of the fragment's context, which the login page
                // receives as "return_to_activity".
                intent.putExtra("return_to_activity", fragment.requireContext().javaClass.name)
                fragment.startActivity(intent)
                fragment.activity?.finish()
                dialogInterface?.dismiss()
            }
            2 -> {
                val activity = target as TextToSpeechInputActivity
                // The dialog is dismissed first, then a programmatic click runs whatever handler
                // the action button already has.
                dialogInterface?.dismiss()
                activity.binding.actionButton.performClick()
            }
            3 -> {
                val activity = target as TextToSpeechResultActivity
                // Only the first item opens the delete confirmation. For every item, the original
                // dialog is dismissed afterwards.
                if (which == 0) {
                    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_note, null)
                    // The width is 85% of the screen width, so 1080 px gives 918 px. The same
                    // value is used for the minimum view width and the window width.
                    val width = (activity.resources.displayMetrics.widthPixels * 0.85f).toInt()
                    view.minimumWidth = width
                    val dialog = AlertDialog.Builder(activity).setView(view).setCancelable(true).create()
                    // A transparent window background lets the inflated layout's own background
                    // show.
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    val icon = view.findViewById<ImageView>(R.id.iv_icon)
                    // Each view lookup is null-checked, so the dialog still shows with whatever
                    // views the layout provides.
                    if (icon != null) {
                        icon.setImageResource(R.drawable.ic_delete)
                        icon.setColorFilter(icon.resources.getColor(R.color.error_red, activity.theme))
                    }
                    val title = view.findViewById<TextView>(R.id.tv_title)
                    val content = view.findViewById<TextView>(R.id.tv_content)
                    if (title != null) {
                        title.text = "确认删除"
                    }
                    if (content != null) {
                        content.text = "确定要删除这条笔记吗？删除后将无法恢复。"
                    }
                    val cancelButton = view.findViewById<MaterialButton>(R.id.btn_cancel)
                    if (cancelButton != null) {
                        cancelButton.text = "取消"
                        // The cancel button gets a DialogDismissListener built with the dialog and
                        // the code 12.
                        cancelButton.setOnClickListener(DialogDismissListener(dialog, 12))
                    }
                    val confirmButton = view.findViewById<MaterialButton>(R.id.btn_confirm)
                    if (confirmButton != null) {
                        confirmButton.text = "确认删除"
                        confirmButton.setBackgroundColor(confirmButton.resources.getColor(R.color.error_red, activity.theme))
                        confirmButton.setTextColor(confirmButton.resources.getColor(R.color.white, activity.theme))
                        // The confirm button gets a_2, built with the dialog, the activity and the
                        // code 16.
                        confirmButton.setOnClickListener(a_2(dialog, activity, 16))
                    }
                    dialog.show()
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content
                    // while the width stays at the 85% value. This is set after show().
                    dialog.window?.setLayout(width, -2)
                }
                dialogInterface?.dismiss()
            }
            4 -> {
                val activity = target as TextToSpeechSynthesisProgressActivity
                dialogInterface?.dismiss()
                val prefs = activity.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
                // apply() writes the flag asynchronously. The flag is written before finish() so
                // other screens can read needs_refresh from refresh_flags.
                prefs.edit().putBoolean("needs_refresh", true).apply()
                activity.finish()
            }
            5 -> {
                val activity = target as TranscriptionResultEditActivity
                dialogInterface?.dismiss()
                activity.binding.actionButton.performClick()
            }
            else -> {
                val ref = target as Ref.IntRef
                // Any other index stores which in the IntRef. Picking the third list item stores
                // 2, and a standard dialog button stores its negative code, such as -1 for
                // positive.
                ref.element = which
            }
        }
    }
}
