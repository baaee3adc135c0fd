/*
 * Same note lookup, but against a database the caller supplies.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase

suspend fun queryNote(database: QuickNoteDatabase, noteId: String) =
        database.localVoiceNoteDao().getNoteByNoteId(noteId)
