package app.membership.payment

import com.solvenia.vv.ui.membership.MembershipSubscriptionFragment

/**
 * 立即支付按钮逻辑
 */
class PurchaseClickAction(
    private val fragment: MembershipSubscriptionFragment,
    private val index: Int,
) : () -> Unit {
    /**
     * Index 0 buys professional, and any other index buys flagship.
     */
    override fun invoke() {
        with(fragment) {
            when (index) {
                0 -> {
                    // The click is reported before processing starts.
                    eventReportService.value.enqueueEvent("点击会员-立即支付", "MembershipSubscriptionFragment", mapOf("plan" to "professional", "period" to professionalPeriod), authTokenStore.value.getUserId())
                    setProcessing(true)
                    // Period values outside 0 to 2 fall back to the monthly name and price.
                    val periodName = when (professionalPeriod) { 0 -> "月会员"; 1 -> "半年会员"; 2 -> "年会员"; else -> "月会员" }
                    val finalPrice = when (professionalPeriod) {
                        0 -> professionalPrice
                        // A known half-year price wins; otherwise it is derived, e.g. 30 * 6 * (1
                        // - 0.1) = 162.
                        1 -> professionalHalfYearPrice ?: (professionalPrice * 6 * (1 - halfYearDiscount))
                        2 -> professionalYearPrice ?: (professionalPrice * 12 * (1 - yearDiscount))
                        else -> professionalPrice
                    }
                    // The product id joins plan and period, e.g. "professional_2".
                    startPurchase("professional_$professionalPeriod", "专业版-$periodName", finalPrice)
                }
                else -> {
                    eventReportService.value.enqueueEvent("点击会员-立即支付", "MembershipSubscriptionFragment", mapOf("plan" to "flagship", "period" to flagshipPeriod), authTokenStore.value.getUserId())
                    setProcessing(true)
                    val periodName = when (flagshipPeriod) { 0 -> "月会员"; 1 -> "半年会员"; 2 -> "年会员"; else -> "月会员" }
                    val finalPrice = when (flagshipPeriod) {
                        0 -> flagshipPrice
                        1 -> flagshipHalfYearPrice ?: (flagshipPrice * 6 * (1 - halfYearDiscount))
                        // A known yearly price wins; otherwise it is derived, e.g. 50 * 12 * (1 -
                        // 0.2) = 480.
                        2 -> flagshipYearPrice ?: (flagshipPrice * 12 * (1 - yearDiscount))
                        else -> flagshipPrice
                    }
                    startPurchase("flagship_$flagshipPeriod", "旗舰版-$periodName", finalPrice)
                }
            }
        }
    }
}
