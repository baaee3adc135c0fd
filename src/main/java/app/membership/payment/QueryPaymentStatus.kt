package app.membership.payment

import com.solvenia.vv.ui.membership.MembershipActivity

/**
 * 用 noteId 向 server 查询单次支付状态
 */
suspend fun MembershipActivity.queryPaymentStatus() =
    lazyPlan.value.getNoteSinglePaymentStatus(noteId!!)
