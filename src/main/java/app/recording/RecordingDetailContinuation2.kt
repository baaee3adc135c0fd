/*
 * Stores the value it receives and then asks the host to download the original recording with
 * false and two nulls, returning whatever that call yields.
 */
package app.recording

import android.app.Dialog
import app.dialog.ProgressDialog
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import java.io.File

class RecordingDetailContinuation2(
    private val host: RecordingDetailHostActivity
) {
    var activity: RecordingDetailHostActivity? = null
    var dialog: Dialog? = null
    var noteId: String? = null
    var file: File? = null
    var state: ProgressDialog? = null
    var started: Boolean = false
    var result: Any? = null

    suspend fun invokeSuspend(value: Any?): Any? {
        result = value
        return host.downloadOriginalRecording(false, null, null)
    }
}
