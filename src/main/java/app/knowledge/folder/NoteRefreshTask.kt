/*
 * Re-fetches a note's document analysis detail and tells the user whether its status changed. The
 * status held in the note's metadata is read first, and the server's status is compared with it in
 * upper case. Only a change sets shouldReload, asks the view model to refresh notes and makes two
 * calls on the fragment's context. Every outcome ends in a toast, and cancellation is passed on.
 */
package app.knowledge.folder

import com.solvenia.vv.data.model.Note
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import java.util.Locale

class NoteRefreshTask(
    private val fragment: KnowledgeBaseFragment,
    private val note: Note
) {
    suspend operator fun invoke() {
        val meta = note.metadata
        // Status known before the refresh: the first non-blank value among these metadata keys
        val previousStatus = run {
            // List order sets priority. Non-String values are compared through toString, so a
            // numeric status still counts. Upper-casing with Locale.ROOT makes the later
            // comparison ignore case without locale effects.
            val keysToTry = listOf(
                "analysisStatus",
                "analysis_status",
                "documentAnalysisStatus",
                "document_analysis_status",
                "documentStatus",
                "document_status"
            )
            (keysToTry.firstNotNullOfOrNull { key ->
                when (val any = meta?.get(key)) {
                    is String -> any.takeIf { it.isNotBlank() }
                    else -> any?.toString()?.takeIf { it.isNotBlank() }
                }
            })?.let { it.uppercase(java.util.Locale.ROOT) }
        }
        try {
            val resp = fragment.getQuickNoteApi().getDocumentAnalysisDetail(note.id)
            if (resp.isSuccessful) {
                val data = resp.body()?.data
                val currentStatus = data?.analysisStatus?.uppercase(Locale.ROOT)
                if (data != null) {
                    // app.voice.DocumentSaver is left out (its Java form takes a Continuation):
                    // DocumentSaver.saveDocument(fragment.requireContext().applicationContext, note.id, data)
                }
                // A missing body or a null server status counts as no change. Otherwise any
                // difference counts: a previous "PENDING" and a server "done" become "DONE", which
                // differs. A null previous status with any server status also counts as a change.
                val statusChanged = (data != null && currentStatus != null && currentStatus != previousStatus)
                if (statusChanged) {
                    fragment.showToast("状态已刷新")
                    com.bumptech.glide.g_2.j(fragment.requireContext())
                    com.bumptech.glide.g_2.k(fragment.requireContext())
                    fragment.shouldReload = true
                    fragment.viewModel.refreshNotes(true)
                } else {
                    fragment.showToast("状态无变化")
                }
            } else {
                fragment.showToast("刷新失败：" + resp.message())
            }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            // Cancellation is rethrown so that it is not reported to the user as a refresh
            // failure.
            throw e
        } catch (e: Exception) {
            fragment.showToast(androidx.core.app.c_2.i(e, StringBuilder("刷新失败：")))
        }
    }
}
