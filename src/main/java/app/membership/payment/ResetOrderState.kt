/*
 * Same two assignments as clearPendingOrder; paymentStatusCheck then skips the server query.
 */
package app.membership.payment

import com.solvenia.vv.ui.membership.MembershipActivity

/**
 * 本地订单状态复位：清空 noteId 和计算价格，允许用户重新发起支付
 */
suspend fun MembershipActivity.resetOrderState() {
    this.noteId = null
    this.calculatedPrice = 0.0
}
