/*
 * Hands a document operation on a recording to DialogHelper. It passes the activity's API service,
 * the target activity class and a RecordingActionTask built from the result listener and flag as
 * the follow-up action.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import app.voice.DialogHelper
import app.voice.DocumentOperationType

class RecordingUploadTask(
    private val activity: RecordingFileResultActivity,
    private val overwrite: Boolean,
    private val name: String,
    private val operationType: DocumentOperationType,
    private val duration: Long?,
    private val resultListener: ExportFormat,
    private val flag: Boolean
) {
    suspend fun run() {
        // The constant true, the optional duration and the trailing null are forwarded unchanged;
        // what they control is decided inside handleDocumentOperation.
        DialogHelper.handleDocumentOperation(
            activity.apiService,
            overwrite,
            name,
            operationType,
            RecordingFileResultActivity::class.java,
            activity,
            RecordingActionTask(resultListener, activity, flag, 2),
            true,
            duration,
            null
        )
    }
}
