/*
 * Looks up a locally stored voice note by note id through the activity's database.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

suspend fun loadNote(activity: RecordingFileResultActivity, noteId: String) =
        QuickNoteDatabase.getDatabase(activity).localVoiceNoteDao().getNoteByNoteId(noteId)
