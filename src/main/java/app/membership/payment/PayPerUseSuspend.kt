package app.membership.payment

import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.membership.MembershipPayPerUseFragment
import kotlinx.coroutines.CoroutineScope

/**
 * 按次购买（ActivityNavigationAction 5）：已是会员时先提示购买后配额叠加，确认后再打开支付页；
 * 否则直接打开支付页。支付结果只由支付页与服务端决定。
 */
class PayPerUseSuspend(
    private val fragment: MembershipPayPerUseFragment,
    private val productId: String,
    private val subject: String,
    private val amount: Double,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val info = fragment.checkMembershipStatus()
        if (info != null && info.first) {
            fragment.setPaymentInProgress(false)
            AlertDialog.Builder(fragment.requireContext()).setTitle(subject)
                .setMessage("你当前已是${info.second}会员，此次购买后配额进行叠加计算")
                .setPositiveButton("确认") { _, _ -> DeferredFragmentAction(fragment, productId, subject, amount, 0)() }
                .setNegativeButton("取消", null).show()
        } else {
            fragment.launchPaymentSafe(productId, amount)
        }
    }
}
