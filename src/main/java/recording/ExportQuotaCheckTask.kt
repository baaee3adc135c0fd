package recording

import android.widget.Toast
import app.voice.DialogHelper
import app.voice.DocumentOperationType
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/** Export of a transcript is a membership operation: members go on to [onAllowed], others once the note is paid for (DialogHelper.syncNote). */
class ExportQuotaCheckTask(
    private val activity: RecordingFileResultActivity,
    private val isMember: Boolean,
    private val noteId: String?,
    private val type: DocumentOperationType,
    private val userId: Long?,
    private val onAllowed: () -> Unit,
    private val isShare: Boolean
) {
    suspend fun run() {
        if (noteId == null) Toast.makeText(activity, "导出为会员功能，请先开通会员", Toast.LENGTH_SHORT).show()
        else DialogHelper.syncNote(activity.apiService, isMember, noteId, type, RecordingFileResultActivity::class.java, activity, onAllowed, true, userId, null)
    }
}
