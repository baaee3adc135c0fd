package app.membership.payment

import com.solvenia.vv.ui.membership.MembershipActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 用 noteId 查询 server 上的单次支付状态
 *
 *   - server 确认 PAID: 主线程 finishMembership
 *   - noteId 缺失 / 请求失败 / 非 PAID / 异常: 主线程 checkMembership 兜底
 */
suspend fun MembershipActivity.paymentStatusCheck() {
    try {
        if (noteId == null) {
            // 没有 noteId 时走 checkMembership 兜底
            withContext(Dispatchers.Main) { CheckMembershipCoroutine(this@paymentStatusCheck)(this) }
            return
        }
        // The network query runs on IO; every UI callback runs on Main.
        val resp = withContext(Dispatchers.IO) { queryPaymentStatus() }
        if (!resp.isSuccessful) {
            withContext(Dispatchers.Main) { CheckMembershipCoroutine(this@paymentStatusCheck)(this) }
            return
        }
        val body = resp.body()
        // A null body, or one that is not isSuccess, yields a null status and is treated as
        // unpaid.
        val data = body?.takeIf { it.isSuccess() }?.data
        val status = data?.singlePaymentStatus
        // Only the exact string "PAID" finishes the flow.
        if (status != "PAID") {
            // server 还没确认 PAID, 走 checkMembership 兜底
            withContext(Dispatchers.Main) { CheckMembershipCoroutine(this@paymentStatusCheck)(this) }
            return
        }
        // server 确认 PAID
        withContext(Dispatchers.Main) { FinishMembershipCoroutine(this@paymentStatusCheck)(this) }
    } catch (e: Exception) {
        // Any exception, including one from the query, ends in checkMembership.
        withContext(Dispatchers.Main) { CheckMembershipCoroutine(this@paymentStatusCheck)(this) }
    }
}
