/*
 * Shows a no-title dialog with a progress text line and lets callers update that text while the
 * dialog is open. The text view is kept in a field, so setProgress only has an effect between
 * show() and dismiss().
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.solvenia.vv.R

class ProgressDialog(val context: Context) {
    var dialog: Dialog? = null
    var progressText: TextView? = null

    /**
     * Clearing both fields makes later setProgress calls do nothing and lets the next show() build
     * a new dialog.
     */
    fun dismiss() {
        dialog?.dismiss()
        dialog = null
        progressText = null
    }

    /**
     * A non-null message replaces the text as given. Otherwise the percentage is formatted into
     * the default text, so 40 shows "(40%)" at its end.
     */
    fun setProgress(percentage: Int, message: String?) {
        progressText?.let {
            if (message != null) {
                progressText!!.text = message
            } else {
                val format = "正在生成文件，请稍候... (${percentage}%)"
                progressText?.text = format
            }
        }
    }

    fun show() {
        // Calling show() while the dialog is already showing does nothing, which avoids stacking a
        // second window.
        if (dialog?.isShowing == true) return
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_download_progress, null as ViewGroup?)
        val btnClose = view.findViewById<ImageView>(R.id.btn_close_dialog)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        progressText = view.findViewById<TextView>(R.id.tv_progress_text)

        dialog = Dialog(context).apply {
            requestWindowFeature(1)
            setContentView(view)
            window?.let {
                androidx.core.app.c_2.z(0, it)
            }
            val width = (this.context.resources.displayMetrics.widthPixels * 0.85f).toInt()
            window?.setLayout(width, -2)
            // Back presses and touches outside the dialog can close it.
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
        btnClose.setOnClickListener(androidx.navigation.b(this, 6))
        dialog?.show()
    }
}
