/*
 * Asks the backend to start an AI summary for a note, with an optional model. It returns true only
 * when the HTTP call succeeds and the body reports success.
 */
package app.voice

import kotlin.coroutines.cancellation.CancellationException

class SummaryTrigger(private val noteId: String, private val model: String?, private val summaryRepo: StatusPoller) {

    suspend fun trigger(): Boolean {
        return try {
            val response = summaryRepo.api.triggerNoteSummary(noteId, model)
            val success = response.isSuccessful && response.body()?.isSuccess() == true
            val errorMsg = if (!success) {
                response.errorBody()?.string()
            } else null
            success
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of becoming false.
            throw e
        } catch (e: Exception) {
            android.util.Log.e("SummaryManager", "触发AI总结异常: noteId=$noteId, model=$model", e)
            false
        }
    }
}
