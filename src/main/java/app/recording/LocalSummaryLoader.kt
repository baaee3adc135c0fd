/*
 * Reads a note's stored AI summary JSON from the local database, looking it up first by local id
 * and then by server id, and returns null when nothing usable is found.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingDetailViewModel
import kotlinx.coroutines.flow.firstOrNull

internal class LocalSummaryLoader(
    private val viewModel: RecordingDetailViewModel,
    private val noteId: String
) {
    suspend fun loadSummary(): String? {
        return try {
            val db = QuickNoteDatabase.getDatabase(viewModel.getApplication())
            var note = db.noteDao().getNoteById(noteId)
            if (note == null) {
                // Fall back to matching the id against the server id of all notes
                try {
                    // firstOrNull takes only the first emitted list of notes, so the server id
                    // search runs against one snapshot.
                    val allNotes = db.noteDao().getAllNotes().firstOrNull()
                    note = allNotes?.firstOrNull { it.serverId == noteId }
                    note?.id
                } catch (e: Exception) {
                    // Keep whatever note was found so far
                }
            }
            val summaryJson = note?.summaryJson
            if (summaryJson != null && !summaryJson.isBlank()) summaryJson else null
        } catch (e: Exception) {
            Log.e("RecordingDetailViewModel", "从本地数据库加载AI总结失败: noteId=$noteId", e)
            null
        }
    }
}
