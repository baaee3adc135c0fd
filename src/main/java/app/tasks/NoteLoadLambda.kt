/*
 * Loads a note by id from the local database and maps it to the Note model, first from the note
 * table and otherwise from the local voice-note table. Its DAO calls run directly on the calling
 * thread, so OpenNoteLambda invokes it on Dispatchers.IO. Returns null when neither table has the
 * id.
 */
package app.tasks

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.ui.MainActivity
import kotlin.collections.emptyList

class NoteLoadLambda(
    private val activity: MainActivity,
    private val noteId: String,
) {
    operator fun invoke(): Note? {
        val db = QuickNoteDatabase.getDatabase(activity)
        val noteEntity = db.noteDao().getNoteById(noteId)
        return if (noteEntity != null) {
            // Content and tags are left empty; unknown type strings fall back to VOICE, and
            // recordingType and transcriptionStatus come from metadata, becoming null when the key
            // is missing or its value is not a String.
            Note(
                id = noteEntity.id,
                title = noteEntity.title,
                content = "",
                type = when (noteEntity.type) {
                    "VOICE" -> NoteType.VOICE
                    "DOCUMENT" -> NoteType.DOCUMENT
                    else -> NoteType.VOICE
                },
                scenario = noteEntity.scenario,
                tags = emptyList(),
                folderId = noteEntity.folderId,
                isPinned = noteEntity.isPinned,
                isArchived = noteEntity.isArchived,
                createdAt = noteEntity.createdAt,
                updatedAt = noteEntity.updatedAt,
                metadata = noteEntity.metadata,
                recordingType = noteEntity.metadata?.get("recordingType") as? String,
                transcriptionStatus = noteEntity.metadata?.get("transcriptionStatus") as? String
            )
        } else {
            // 不在笔记表中时，从本地录音笔记中查找
            val localNote = db.localVoiceNoteDao().getNoteByNoteId(noteId)
            localNote?.let {
                // A local voice note is always VOICE, unpinned, unarchived and without a folder,
                // with updatedAt taken from lastUpdatedAt.
                Note(
                    id = it.noteId,
                    title = it.title,
                    content = "",
                    type = NoteType.VOICE,
                    scenario = it.scenario,
                    tags = emptyList(),
                    folderId = null,
                    isPinned = false,
                    isArchived = false,
                    createdAt = it.createdAt,
                    updatedAt = it.lastUpdatedAt
                )
            }
        }
    }
}
