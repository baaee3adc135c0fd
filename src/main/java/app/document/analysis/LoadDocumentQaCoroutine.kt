/*
 * Starts loading the Q&A history for the activity's document in the view model's scope and returns
 * without waiting; documentId must be non-null.
 */
package app.document.analysis

import androidx.lifecycle.viewModelScope
import app.viewmodel.tasks.DocumentQaHistoryLambda
import com.solvenia.vv.ui.document.DocumentQaActivity
import kotlinx.coroutines.launch

suspend fun loadDocumentQaCoroutine(activity: DocumentQaActivity) {
    val model = activity.viewModel
    val documentId = activity.documentId!!
    model.viewModelScope.launch { DocumentQaHistoryLambda(model, documentId)() }
}
