/*
 * Fetches one note from the local database by id, running the DAO call on whichever thread invokes
 * it.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

/** 按 id 查询本地笔记。 */
internal fun RecordingDetailHostActivity.queryNoteById(noteId: String): NoteEntity? {
    val db = QuickNoteDatabase.getDatabase(this)
    return db.noteDao().getNoteById(noteId)
}
