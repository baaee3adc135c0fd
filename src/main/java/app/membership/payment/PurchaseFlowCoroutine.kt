/*
 * Decides whether buying needs a confirmation. checkMembershipStatus yields a pair: the first flag
 * marks an existing membership and the second part is the current plan name. With an active
 * membership, a dialog is built on the main thread whose confirm button opens the payment page.
 * Otherwise, including a null result, the payment page opens at once in the caller's context.
 */
package app.membership.payment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.ui.membership.MembershipSubscriptionFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 购买流程：
 *   1. 挂起: checkExistingMembership 查询当前会员状态
 *   2. 如已是会员，回到主线程弹出配额叠加提示框，点"确认"后再启动支付
 *   3. 否则直接走 [MembershipSubscriptionFragment.startPurchaseDirectly]
 */
suspend fun MembershipSubscriptionFragment.purchaseFlowCoroutine(
    planName: String,
    planType: String,
    price: Double,
) {
    val info = MembershipSubscriptionFragment.checkMembershipStatus(this)
    if (info != null && info.first) {
        withContext(Dispatchers.Main) {
            // Cleared before the dialog appears, so dismissing it without confirming does not
            // leave payment marked in progress.
            setPaymentInProgress(false)
            val currentPlan = info.second
            // Captures plan and price so the confirm button starts payment with the same values.
            val onConfirm = { MembershipSubscriptionFragment.openPaymentPage(this@purchaseFlowCoroutine, planName, planType, price) }
            val dialogView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_member_prompt, null)
            val screenWidth = resources.displayMetrics.widthPixels
            // For example, a 1080 px screen gives 918 px, applied here to the view and later to
            // the window.
            val dialogWidth = (screenWidth * 0.85f).toInt()
            dialogView.minimumWidth = dialogWidth
            val lp = dialogView.layoutParams
            if (lp != null) { lp.width = dialogWidth; dialogView.layoutParams = lp }
            else dialogView.layoutParams = ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            val dialog = AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .setCancelable(true)
                .create()
            // A transparent window background lets only the layout's own background show.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialogView.findViewById<TextView>(R.id.tv_content).text =
                "你当前已是${currentPlan}会员，此次购买后配额进行叠加计算"
            dialogView.findViewById<MaterialButton>(R.id.btn_confirm)
                .setOnClickListener {
                    dialog.dismiss()
                    // The dialog is dismissed first and the payment page opened afterwards.
                    onConfirm()
                }
            dialog.show()
            // Applied after show() so the window takes dialogWidth instead of its default size.
            dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    } else {
        // There is no withContext here, so this runs on whatever dispatcher called the function.
        MembershipSubscriptionFragment.openPaymentPage(this, planName, planType, price)
    }
}
