package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/** Resumes RecordingFileResultActivity's text file preparation. */
class RecordingFileResultContinuation(
    private val activity: RecordingFileResultActivity
) {
    private var result: Any? = null

    /**
     * Calls prepareTextFiles for the activity's note, whatever result is passed in.
     */
    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        return activity.prepareTextFiles(activity.noteId!!)
    }
}
