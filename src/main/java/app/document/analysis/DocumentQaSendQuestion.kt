package app.document.analysis

import androidx.lifecycle.viewModelScope
import app.viewmodel.tasks.SendQuestionCoroutine

import com.solvenia.vv.ui.document.DocumentQaActivity

import kotlinx.coroutines.launch

/**
 * Sends a question about the activity's current document through its view model.
 */
class DocumentQaSendQuestion(
    val activity: DocumentQaActivity,
    val question: String,
) {
    operator fun invoke() {
        val qaViewModel = activity.viewModel
        // documentId must be set before this call. A null value throws here, before any coroutine
        // starts.
        val docId = activity.documentId!!
        // Uses the view model's scope, so the send is cancelled when that model is cleared.
        qaViewModel.viewModelScope.launch {
            SendQuestionCoroutine(qaViewModel, question, docId).invoke()
        }
    }
}
