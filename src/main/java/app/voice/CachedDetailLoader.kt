/*
 * Reads back the full document analysis that DocumentAnalysisSaver stored as JSON under the note
 * metadata key "analysisDetailJson" and parses it into a DocumentAnalysisResponse. It returns null
 * when the note, the entry or the parse is missing or fails.
 */
package app.voice

import android.content.Context
import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.model.DocumentAnalysisResponse

class CachedDetailLoader(private val context: Context, private val noteId: String) {
    fun load(): DocumentAnalysisResponse? {
        return try {
            val db = QuickNoteDatabase.getDatabase(context.applicationContext)
            val note = db.noteDao().getNoteById(noteId) ?: return null
            // The safe cast gives null for a value that is not a String, so such an entry counts
            // as missing, just as an absent or blank one does.
            val json = note.metadata?.get("analysisDetailJson") as? String
            if (json.isNullOrBlank()) null else try {
                DocumentSaver.gson.fromJson(
                    json,
                    DocumentAnalysisResponse::class.java
                )
            } catch (e: Exception) {
                Log.e("DocAnalysisStore", "parse cached detail failed: noteId=$noteId", e)
                null
            }
        } catch (e: Exception) {
            Log.e("DocAnalysisStore", "load cached detail failed: noteId=$noteId", e)
            null
        }
    }
}
