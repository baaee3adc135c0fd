/*
 * Runs document analysis on the given text as a suspendable task, turning any thrown exception
 * into a prefixed message posted to the view model's errorData.
 */
package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.DocumentAnalysisProgressViewModel
import kotlinx.coroutines.CoroutineScope

class AnalyzeDocumentCoroutine(val viewModel: DocumentAnalysisProgressViewModel, val text: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.runAnalysis(text)
        } catch (e: Exception) {
            viewModel.errorData.postValue("分析失败：" + e.message)
        }
    }
}
