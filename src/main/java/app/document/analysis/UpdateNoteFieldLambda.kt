package app.document.analysis

import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Writes a renamed document's title into its locally stored note, if there is one. */
class UpdateNoteFieldLambda(
    private val activity: DocumentAnalysisReportActivity,
    private val noteId: String,
    private val response: DocumentAnalysisResponse
) {
    suspend fun run() = withContext(Dispatchers.IO) {
        val dao = activity.database.noteDao()
        dao.getNoteById(noteId)?.let { dao.updateNote(it.copy(title = response.title ?: it.title, updatedAt = System.currentTimeMillis())) }
    }
}
