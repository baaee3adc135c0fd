/*
 * Asks the server for a note's recording file. Only when both the HTTP call and the body's own
 * success flag pass does it reload the note list through the fragment and its view model.
 * Otherwise it shows a failure toast, preferring the body's message.
 */
package app.knowledge.folder

import com.solvenia.vv.data.model.Note
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment

class RecordingRefreshTask(
    private val fragment: KnowledgeBaseFragment,
    private val note: Note
) {
    suspend operator fun invoke() {
        try {
            val resp = fragment.getQuickNoteApi().getRecordingFileByNoteId(note.id)
            if (resp.isSuccessful && resp.body()?.isSuccess() == true) {
                com.bumptech.glide.g_2.j(fragment.requireContext())
                com.bumptech.glide.g_2.k(fragment.requireContext())
                fragment.shouldReload = true
                fragment.viewModel.refreshNotes(true)
                fragment.showToast("状态已刷新")
            } else {
                fragment.showToast("刷新失败：" + (resp.body()?.message ?: resp.message()))
            }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            // Cancellation is rethrown rather than shown as a failure.
            throw e
        } catch (e: Exception) {
            fragment.showToast(androidx.core.app.c_2.i(e, StringBuilder("刷新失败：")))
        }
    }
}
