/*
 * Handles the pay-now button: index 0 buys the professional plan and any other index buys the
 * flagship plan, using that plan's selected period tab. It logs a click event with the plan and
 * period, marks payment in progress, and derives a period name and price. It then calls
 * startPurchase with a key such as professional_1.
 */
package app.membership.payment

import com.solvenia.vv.ui.membership.MembershipSubscriptionFragment

/**
 * 立即支付按钮逻辑
 */
class PurchaseClickAction(
    private val fragment: MembershipSubscriptionFragment,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            when (index) {
                0 -> {
                    eventReportService.value.enqueueEvent("点击会员-立即支付", "MembershipSubscriptionFragment", mapOf("plan" to "professional", "period" to selectedProfessionalTab), authStoreLazy.value.getUserId())
                    setPaymentInProgress(true)
                    // Periods outside 0..2 are named as monthly, which matches the price fallback
                    // below.
                    val periodName = when (selectedProfessionalTab) { 0 -> "月会员"; 1 -> "半年会员"; 2 -> "年会员"; else -> "月会员" }
                    val finalPrice = when (selectedProfessionalTab) {
                        0 -> professionalMonthly
                        // A null half-year price is derived from the monthly one; e.g. monthly 30
                        // with halfYearDiscount 0.1 gives 30*6*0.9 = 162.
                        1 -> professionalHalfYear ?: (professionalMonthly * 6 * (1 - halfYearDiscount))
                        // Yearly works the same over 12 months; e.g. monthly 30 with
                        // yearlyDiscount 0.2 gives 288.
                        2 -> professionalYearly ?: (professionalMonthly * 12 * (1 - yearlyDiscount))
                        else -> professionalMonthly
                    }
                    MembershipSubscriptionFragment.startPurchase(this, "professional_$selectedProfessionalTab", "专业版-$periodName", finalPrice)
                }
                else -> {
                    eventReportService.value.enqueueEvent("点击会员-立即支付", "MembershipSubscriptionFragment", mapOf("plan" to "flagship", "period" to selectedFlagshipTab), authStoreLazy.value.getUserId())
                    setPaymentInProgress(true)
                    val periodName = when (selectedFlagshipTab) { 0 -> "月会员"; 1 -> "半年会员"; 2 -> "年会员"; else -> "月会员" }
                    val finalPrice = when (selectedFlagshipTab) {
                        0 -> flagshipMonthly
                        1 -> flagshipHalfYear ?: (flagshipMonthly * 6 * (1 - halfYearDiscount))
                        2 -> flagshipYearly ?: (flagshipMonthly * 12 * (1 - yearlyDiscount))
                        else -> flagshipMonthly
                    }
                    MembershipSubscriptionFragment.startPurchase(this, "flagship_$selectedFlagshipTab", "旗舰版-$periodName", finalPrice)
                }
            }
        }
    }
}
