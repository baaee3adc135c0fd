/*
 * Passes one note sync request to DialogHelper.syncNote, with the activity's quickNoteApi, the
 * note id, a flag saying whether that id is local, the operation type and an optional task id.
 */
package app.recording

import app.voice.DialogHelper
import app.voice.DocumentOperationType
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

/** Syncs a note of RecordingDetailHostActivity through its API service. */
internal class NoteSyncTask(
    private val activity: RecordingDetailHostActivity,
    private val localId: Boolean,
    private val noteId: String,
    private val action: DocumentOperationType,
    private val taskId: Long?,
    private val notifyResult: Boolean
) {
    internal suspend fun run() {
        // A new ResultBridge, built from the activity, notifyResult and noteId, receives the
        // outcome; taskId may be null.
        DialogHelper.syncNote(
            activity.quickNoteApi,
            localId,
            noteId,
            action,
            RecordingDetailHostActivity::class.java,
            activity,
            ResultBridge(activity, notifyResult, noteId),
            true,
            taskId,
            null
        )
    }
}
