/*
 * Holds one single-payment price request with its API service; calculate sends that request
 * through calculateSinglePaymentPrice and returns the result.
 */
package app.voice

import com.solvenia.vv.data.api.CalculateSinglePaymentPriceRequest
import com.solvenia.vv.data.api.QuickNoteApiService

/**
 * 计算单一支付价格
 */
class CalculatePriceCoroutine(
    private val service: QuickNoteApiService,
    private val request: CalculateSinglePaymentPriceRequest
) {
    suspend fun calculate() = service.calculateSinglePaymentPrice(request)
}
