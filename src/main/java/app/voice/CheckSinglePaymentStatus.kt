/*
 * Queries the API once for a note's single-payment status and maps it to three states: true for
 * "PAID", false for any other value, null on failure or exception.
 */
package app.voice

import com.solvenia.vv.data.api.QuickNoteApiService

/**
 * 检查单次付费状态
 */
class CheckSinglePaymentStatus(
    private val apiService: QuickNoteApiService,
    private val noteId: String
) {
    /**
     * 检查笔记单次付费状态
     * 
     * @return 是否已支付（true表示已支付，false表示未支付，null表示检查失败）
     */
    suspend fun check(): Boolean? {
        return try {
            val response = apiService.getNoteSinglePaymentStatus(noteId)
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val singlePaymentStatus = response.body()?.data?.singlePaymentStatus
                // A successful body whose status field is null yields false, not null.
                singlePaymentStatus == "PAID"
            } else {
                null
            }
        } catch (e: Exception) {
            android.util.Log.e("SinglePaymentHelper", "检查笔记单次付费状态失败: noteId=$noteId", e)
            null
        }
    }
}
