/*
 * Queries the AI summary state of one note and reduces the response to a SummaryResult of status,
 * model and JSON text. An unsuccessful HTTP status, a null body or any ordinary exception all give
 * status "failed" with no model or JSON, while a body without a status string gives "unknown".
 * Coroutine cancellation is rethrown, not turned into a failure.
 */
package app.voice

import android.util.Log

import com.solvenia.vv.data.remote.dto.ApiResponse

import retrofit2.Response

import java.util.concurrent.CancellationException

/**
 * 查询笔记的AI总结状态
 */
class SummaryQueryTask(
    private val noteId: String,
    private val repository: StatusPoller,
) {
    suspend fun query(): SummaryResult {
        return try {
            val requestStartTime = System.currentTimeMillis()
            val response: Response<ApiResponse<Map<String, Any>>> = repository.api.getNoteSummary(noteId)
            val requestEndTime = System.currentTimeMillis()

            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    // data不是Map时按空Map处理
                    val data: Map<String, Any?> = body.data as? Map<String, Any?> ?: emptyMap()
                    SummaryResult(
                        status = data["status"] as? String ?: "unknown",
                        model = data["model"] as? String,
                        json = data["data"] as? String,
                    )
                } else {
                    SummaryResult("failed", null, null)
                }
            } else {
                response.errorBody()?.string()
                SummaryResult("failed", null, null)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("SummaryManager", "查询AI总结异常: noteId=$noteId", e)
            SummaryResult("failed", null, null)
        }
    }
}
