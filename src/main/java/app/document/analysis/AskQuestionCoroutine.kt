/*
 * Sends a question about a document to the server along with recent stored Q&A history, then shows
 * the answer or an error on the report activity. History is read on the IO dispatcher and mapped
 * to question/answer pairs before the request. Only a successful HTTP response whose body reports
 * success and holds a non-blank answer reaches showAnswer, while every other outcome goes to
 * cancelAndShowError.
 */
package app.document.analysis

import android.util.Log
import com.solvenia.vv.data.model.AskQuestionRequest
import com.solvenia.vv.data.model.QaHistoryPair
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun askQuestionCoroutine(
    activity: DocumentAnalysisReportActivity,
    question: String,
    documentId: String,
) {
    try {
        // Fetches at most 5 recent entries for this document; the adapter value is cast to the
        // DAO, so it must hold one.
        val historyItems =
            withContext(Dispatchers.IO) {
                (activity.lazyAdapter.value as com.solvenia.vv.data.local.dao.QaHistoryItemDao).findRecentByNoteId(documentId, 5)
            }
        val history =
            historyItems.map { item ->
                QaHistoryPair(question = item.question, answer = item.answer)
            }
        val request = AskQuestionRequest(question = question, history = history)
        val response =
            withContext(Dispatchers.IO) {
                activity.apiService.askQuestion(documentId, request)
            }
        if (response.isSuccessful) {
            val apiResponse = response.body()
            if (apiResponse?.isSuccess() == true) {
                val answer = apiResponse.data?.answer
                if (!answer.isNullOrBlank()) {
                    // Stops any pending load job before switching to the main thread to display
                    // the answer.
                    activity.loadJob?.cancel()
                    activity.loadJob = null
                    withContext(Dispatchers.Main) {
                        activity.showAnswer(question, answer)
                    }
                } else {
                    activity.cancelAndShowError("回答为空")
                }
            } else {
                val message = apiResponse?.message ?: "响应格式错误"
                activity.cancelAndShowError(message)
            }
        } else {
            activity.cancelAndShowError("请求失败：${response.message()}")
        }
    } catch (e: Exception) {
        Log.e("DocumentAnalysisReport", "提问失败", e)
        activity.cancelAndShowError("系统错误：${e.message}")
    } finally {
        // Runs after success, error or exception alike, so the input controls come back whatever
        // the outcome.
        activity.binding.btnSend.isEnabled = true
        activity.binding.etQuestion.isEnabled = true
    }
}
