/*
 * Suspend block that opens QuickNoteDatabase with the activity as context and returns the note
 * DAO's lookup for noteId; it ignores the scope.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.CoroutineScope

class LoadNoteLambda(
    private val activity: RecordingFileResultActivity,
    private val noteId: String
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = QuickNoteDatabase.getDatabase(activity).noteDao().getNoteById(noteId)
}
