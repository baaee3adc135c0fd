/*
 * Copies a note's title onto its stored voice-note record through the DAO, stamps the current time
 * as the last update, and logs the outcome.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

internal class UpdateVoiceNoteTitle(
    private val activity: RecordingFileResultActivity,
    private val voiceNote: LocalVoiceNoteEntity,
    private val note: NoteEntity
) {
    /**
     * Exceptions are caught and logged rather than thrown, and the Int returned is whatever the
     * final Log call returns.
     */
    fun update(): Int {
        return try {
            val db = QuickNoteDatabase.getDatabase(activity)
            db.localVoiceNoteDao().update(
                voiceNote.copy(title = note.title, lastUpdatedAt = System.currentTimeMillis())
            )
            Log.d("RecordingFileResult", "[\u7ed3\u679c\u9875\u9762] \u5df2\u66f4\u65b0LocalVoiceNoteEntity\u7684title: ${note.title}")
        } catch (e: Exception) {
            Log.e("RecordingFileResult", "[\u7ed3\u679c\u9875\u9762] \u66f4\u65b0LocalVoiceNoteEntity\u7684title\u5931\u8d25", e)
        }
    }
}
