/*
 * Warns the user with a long toast that the export is slow, then makes the progress dialog
 * cancellable if it exists.
 */
package app.recording

import android.widget.Toast
import app.dialog.ProgressDialog
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

class ExportSlowNotice(private val activity: RecordingFileResultActivity, private val task: ProgressDialog) {
    fun show() {
        Toast.makeText(activity, "当前导出较慢，你可以退出稍后再查看进度", Toast.LENGTH_LONG).show()
        task.dialog?.setCancelable(true)
    }
}
