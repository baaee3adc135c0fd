/*
 * Suspend block that returns the activity's apiService result for the recording file of noteId; it
 * never uses the passed scope.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.CoroutineScope

class FetchRecordingFileLambda(
    private val activity: RecordingFileResultActivity,
    private val noteId: String
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = activity.apiService.getRecordingFileByNoteId(noteId)
}
