/*
 * Loads the question and answer history for one document, setting riskData to true while the
 * request runs and back to false in finally, whatever the outcome. A successful response whose
 * body reports success puts the list into stateData, and every failure path puts a message into
 * sessionData instead.
 */
package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.data.model.QaHistoryItem
import com.solvenia.vv.ui.viewmodel.DocumentQaViewModel

class DocumentQaHistoryLambda(
    private val viewModel: DocumentQaViewModel,
    private val docId: String,
) {
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke() {
        try {
            viewModel.riskData.setValue(true)
            val response = viewModel.quickNoteApiLazy.value.getQaHistory(docId)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.isSuccess()) {
                    // A null data field leaves stateData unchanged and sets no error message.
                    val data = body.data as List<*>?
                    if (data != null) {
                        viewModel.stateData.setValue(data as List<QaHistoryItem>)
                    }
                } else {
                    // Uses the body's own message when there is one, else the default text.
                    val errorMsg = body?.message ?: "加载问答历史失败"
                    viewModel.sessionData.setValue(errorMsg)
                }
            } else {
                // The error body's message is preferred over the generic text
                viewModel.sessionData.setValue(response.body()?.message ?: "加载问答历史失败")
            }
        } catch (e: Exception) {
            // Any thrown exception gets the same network message, whatever its actual cause.
            Log.e("QuickNote", "[DocumentQaViewModel] 加载问答历史失败", e)
            viewModel.sessionData.setValue("网络错误，请检查网络连接")
        } finally {
            viewModel.riskData.setValue(false)
        }
    }
}
