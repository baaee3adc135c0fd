package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/**
 * ActivityResultContinuation
 * Continues the activity's getLocalRecordingFile call.
 */
class ActivityResultContinuation(private val activity: RecordingFileResultActivity) {
    /**
     * Looks up the local recording of the activity's note and returns the activity's result unchanged.
     */
    suspend fun invoke() = activity.getLocalRecordingFile(activity, activity.noteId!!)
}
