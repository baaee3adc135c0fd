/*
 * Routes each tap on the pay-per-use page to one branch, chosen by the action code fixed at
 * construction. The branches pick the payment method, open the agreement page, step the four
 * quantities, or start payment. Each quantity change writes the new count back into its text field
 * and recomputes that item's total. Payment is gated on loaded prices and on the agreement
 * checkbox.
 */
package app.membership.payment

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.login.ActivityNavigationAction
import app.tasks.DialogDismissListener
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.ui.membership.MembershipPayPerUseFragment
import com.solvenia.vv.ui.web.WebViewActivity

/**
 * MembershipPayPerUseFragment 页面的点击处理，action 区分具体按钮：
 * 支付方式选择、打开支付协议、各计费项数量增减，以及发起支付。
 */
internal class PayPerUseClickListener(
    private val fragment: MembershipPayPerUseFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> { fragment.paymentMethod = PaymentMethod.ALIPAY; fragment.updatePaymentMethodIcons() }
            1 -> { fragment.paymentMethod = PaymentMethod.WECHAT; fragment.updatePaymentMethodIcons() }
            // Any exception from building or starting the activity is caught and shown as a short
            // toast instead of crashing.
            2 -> { try {
                    val intent = Intent(fragment.requireContext(), WebViewActivity::class.java)
                    intent.putExtra("url", "https://app.example/api/static/payment/payment_agreement_vv.html")
                    intent.putExtra("title", "支付协议")
                    fragment.startActivity(intent)
                } catch (e: Exception) { Toast.makeText(fragment.requireContext(), "无法打开支付协议", Toast.LENGTH_SHORT).show() } }
            // The count drops by the step only when it can cover the whole step, so it never goes
            // below zero. With step 30, a count of 20 stays at 20, while 60 becomes 30.
            3 -> { val step = fragment.getStepMinutes(); val cur = fragment.voiceRecordingCount; if (cur >= step) {
                    fragment.voiceRecordingCount = cur - step
                    fragment.binding!!.etVoiceQuantity.setText(fragment.voiceRecordingCount.toString()); fragment.updateVoiceRecordingTotal()
                } }
            // Increments have no upper bound here. The text field and the total are refreshed
            // right after the change.
            4 -> { val cur = fragment.voiceRecordingCount; fragment.voiceRecordingCount = cur + fragment.getStepMinutes()
                fragment.binding!!.etVoiceQuantity.setText(fragment.voiceRecordingCount.toString()); fragment.updateVoiceRecordingTotal() }
            5 -> { val step = fragment.getStepMinutes(); val cur = fragment.voiceFileCount; if (cur >= step) {
                    fragment.voiceFileCount = cur - step
                    fragment.binding!!.etFileQuantity.setText(fragment.voiceFileCount.toString()); fragment.updateVoiceFileTotal()
                } }
            6 -> { val cur = fragment.voiceFileCount; fragment.voiceFileCount = cur + fragment.getStepMinutes()
                fragment.binding!!.etFileQuantity.setText(fragment.voiceFileCount.toString()); fragment.updateVoiceFileTotal() }
            // Documents move by 1 rather than by the step, and the count is decremented only while
            // it is positive.
            7 -> { if (fragment.documentAnalysisCount > 0) { fragment.documentAnalysisCount--
                    fragment.binding!!.etDocQuantity.setText(fragment.documentAnalysisCount.toString()); fragment.updateDocumentTotal()
                } }
            8 -> { fragment.documentAnalysisCount++
                fragment.binding!!.etDocQuantity.setText(fragment.documentAnalysisCount.toString()); fragment.updateDocumentTotal() }
            // Text-to-speech also steps by getStepMinutes(), with the same guard that keeps the
            // count at zero or above.
            9 -> { val step = fragment.getStepMinutes(); val cur = fragment.textToSpeechCount; if (cur >= step) {
                    fragment.textToSpeechCount = cur - step
                    fragment.binding!!.etTtsQuantity.setText(fragment.textToSpeechCount.toString()); fragment.updateTextToSpeechTotal()
                } }
            10 -> { val cur = fragment.textToSpeechCount; fragment.textToSpeechCount = cur + fragment.getStepMinutes()
                fragment.binding!!.etTtsQuantity.setText(fragment.textToSpeechCount.toString()); fragment.updateTextToSpeechTotal() }
            else -> { if (fragment.priceLoaded && !fragment.paymentInProgress) {
                    // Payment proceeds only after prices have loaded and while no payment is
                    // running. If the agreement box is ticked, onPay runs at once; otherwise it
                    // runs only from the dialog's continue button.
                    val onPay = ActivityNavigationAction(fragment, 5)
                    if (!fragment.binding!!.cbPaymentAgreement.isChecked) {
                        val checkbox = fragment.binding!!.cbPaymentAgreement
                        // Wraps onPay in DispatchLambda with code 0. AgreementConfirmListener
                        // calls this wrapper after it ticks the checkbox and dismisses the dialog.
                        val onContinue: () -> Unit = { DispatchLambda(0, onPay)() }
                        // 未勾选支付协议时先弹出协议确认对话框
                        val dialogView = LayoutInflater.from(fragment.requireContext())
                            .inflate(R.layout.dialog_agreement_prompt, null)
                        // The width is 85% of the screen width, so 1080 px gives 918 px. It is
                        // used as the view's minimum width and again for the window after show().
                        val dialogWidth = (fragment.resources.displayMetrics.widthPixels * 0.85f).toInt()
                        dialogView.minimumWidth = dialogWidth
                        // Because the dialog is not cancelable, the back key and outside taps
                        // cannot close it; only its two buttons can.
                        val dialog = AlertDialog.Builder(fragment.requireContext()).setView(dialogView)
                            .setCancelable(false).create()
                        // Clears the window's default background so that only the inflated
                        // layout's own drawing shows.
                        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                        dialogView.findViewById<TextView>(R.id.tv_title).text = "支付协议"
                        val contentView = dialogView.findViewById<TextView>(R.id.tv_content)
                        val content = "请您阅读并同意《会员支付协议》后继续支付。点击\"继续\"即表示您已阅读并同意该协议。"
                        val spannable = SpannableString(content)
                        // The span covers 8 characters, which is the length of the bracketed
                        // title. If the text were edited to drop the title, indexOf would return
                        // -1 and setSpan would throw.
                        val start = content.indexOf("《会员支付协议》")
                        spannable.setSpan(AgreementLinkSpan(fragment, 0), start, start + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        contentView.text = spannable
                        // Without LinkMovementMethod, a clickable span in the text would not react
                        // to taps.
                        contentView.movementMethod = LinkMovementMethod.getInstance()
                        dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
                            .setOnClickListener(DialogDismissListener(dialog, 8))
                        dialogView.findViewById<MaterialButton>(R.id.btn_continue)
                            .setOnClickListener(AgreementConfirmListener(checkbox, dialog, onContinue, 0))
                        dialog.show()
                        // Set after show() so the size applies to the created window, with the
                        // height wrapping the content.
                        dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                    } else {
                        onPay.invoke()
                    }
                } else { Toast.makeText(fragment.requireContext(), "正在加载价格，请稍候", Toast.LENGTH_SHORT).show() } }
        }
    }
}
