package app.dialog

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A non-cancellable spinner with a message. */
class LoadingDialog(context: Context) : Dialog(context) {
    private val message = TextView(context)

    init {
        setContentView(LinearLayout(context).apply {
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(message)
        })
        setCancelable(false)
    }

    fun showLoading(text: String) {
        message.text = text
        show()
    }
}
