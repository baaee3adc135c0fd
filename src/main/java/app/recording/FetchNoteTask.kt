/*
 * Looks up a note by id through the activity's quickNoteApi on the IO dispatcher and returns that
 * call's result.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchNote(activity: RecordingDetailHostActivity, noteId: String) = withContext(
        Dispatchers.IO) {
        activity.quickNoteApi.getNoteById(noteId)
    }
