/*
 * Hosts a three-tab membership screen and, when started with a note ID and a positive price, keeps
 * an unpaid single payment open with a reminder dialog. The reminder is posted from onCreate,
 * requested again on each onResume, and shown when back or the toolbar's up arrow is used; noteId,
 * calculatedPrice and paymentInProgress are the shared state that decides this. Continue sets
 * paymentInProgress and hands the chosen method to PaymentStarter, while Abandon closes the
 * screen. A paymentSuccess extra clears the pending order so the reminder stops.
 */
package com.solvenia.vv.ui.membership

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayoutMediator
import com.solvenia.vv.R
import com.solvenia.vv.databinding.ActivityMembershipBinding
import app.membership.payment.SaveTodoLocallyAction
import app.membership.payment.TabPagerAdapter
import kotlinx.coroutines.launch
import app.config.ConfigManager
import app.membership.payment.PaymentStarter
import app.membership.payment.PaymentStatusPoller
import app.voice.AuthTokenStore
import com.solvenia.vv.data.api.QuickNoteApiService
import org.koin.android.ext.android.inject

class MembershipActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMembershipBinding
    /**
     * Together with calculatedPrice this marks a pending single payment: the reminder shows only
     * while noteId is non-null and the price is above zero, and clearing either ends it.
     */
    internal var noteId: String? = null
    internal var operationType: String? = null
    internal var calculatedPrice: Double = 0.0
    internal var returnToActivity: String? = null
    /**
     * Set once the user taps Continue, so later onResume calls and back presses do not reopen the
     * reminder while the payment runs.
     */
    internal var paymentInProgress = false
    /**
     * Kept so showPaymentDialog can skip when a reminder is already on screen, since onCreate's
     * post and onResume can both ask for one on first start.
     */
    private var reminderDialog: androidx.appcompat.app.AlertDialog? = null
    /**
     * Koin's inject returns a Lazy, so each dependency is resolved only when its value is first
     * read.
     */
    internal val lazyContent = inject<AuthTokenStore>()
    internal val lazyPayment = inject<ConfigManager>()
    internal val lazyPlan = inject<QuickNoteApiService>()

    override fun onBackPressed() {
        exitOrSubmit()
    }

    /**
     * Back and toolbar navigation both come here. Example: noteId "n1", price 9.9 and no payment
     * running shows the reminder; a price of 0.0 or a null noteId just finishes.
     */
    private fun exitOrSubmit() {
        if (noteId != null && calculatedPrice > 0 && !paymentInProgress) {
            lifecycleScope.launch {
                showPaymentDialog(this@MembershipActivity)
            }
        } else {
            finish()
        }
    }

    companion object {
        internal fun showPaymentDialog(activity: MembershipActivity) {
            if (activity.reminderDialog?.isShowing == true) return
            val dialogView = android.view.LayoutInflater.from(activity)
                .inflate(R.layout.dialog_single_payment_exit_reminder, null)

            val tvPrice = dialogView.findViewById<TextView>(R.id.tv_single_payment_price)
            val ivClose = dialogView.findViewById<ImageView>(R.id.iv_dialog_close)
            val layoutAlipay = dialogView.findViewById<View>(R.id.layout_payment_alipay)
            val layoutWechat = dialogView.findViewById<View>(R.id.layout_payment_wechat)
            val ivAlipayCheck = dialogView.findViewById<ImageView>(R.id.iv_payment_alipay_check)
            val ivWechatCheck = dialogView.findViewById<ImageView>(R.id.iv_payment_wechat_check)
            val btnContinue = dialogView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_continue)
            val btnAbandon = dialogView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_abandon)

            // Two decimals then the currency character, so 9.9 becomes "9.90元".
            tvPrice.text = String.format("%.2f", activity.calculatedPrice) + "元"

            // Captured by the local function and the listeners below, so the last method tapped is
            // the one Continue passes on; alipay starts selected.
            var selectedPayment = "alipay"

            fun updatePaymentChecks() {
                ivAlipayCheck.setImageResource(
                    if (selectedPayment == "alipay") R.drawable.ic_checkbox_checked
                    else R.drawable.ic_checkbox_unchecked
                )
                ivWechatCheck.setImageResource(
                    if (selectedPayment == "wechat") R.drawable.ic_checkbox_checked
                    else R.drawable.ic_checkbox_unchecked
                )
            }

            updatePaymentChecks()

            val dialog = androidx.appcompat.app.AlertDialog.Builder(activity)
                .setView(dialogView)
                .setCancelable(false)
                .create()

            ivClose.setOnClickListener { dialog.dismiss() }

            layoutAlipay.setOnClickListener {
                selectedPayment = "alipay"
                updatePaymentChecks()
            }

            layoutWechat.setOnClickListener {
                selectedPayment = "wechat"
                updatePaymentChecks()
            }

            btnContinue.setOnClickListener {
                dialog.dismiss()
                // Set before the payment starts so that coming back to this activity afterwards
                // does not bring the reminder back.
                activity.paymentInProgress = true
                // PaymentStarter is built with the activity and the selected method, then invoked
                // as a function in the activity's coroutine scope.
                activity.lifecycleScope.launch { PaymentStarter(activity, selectedPayment)() }
            }

            btnAbandon.setOnClickListener {
                dialog.dismiss()
                activity.finish()
            }

            activity.reminderDialog = dialog
            dialog.show()
        }
    }

    internal fun updatePaymentChecks(alipayCheck: ImageView, wechatCheck: ImageView, selected: String) {
        alipayCheck.setImageResource(if (selected == "alipay") R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked)
        wechatCheck.setImageResource(if (selected == "wechat") R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMembershipBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 获取传入参数
        noteId = intent.getStringExtra("noteId")
        operationType = intent.getStringExtra("operationType")
        // A missing price defaults to 0.0 and a missing noteId reads as null; either leaves no
        // pending payment.
        calculatedPrice = intent.getDoubleExtra("calculatedPrice", 0.0)
        returnToActivity = intent.getStringExtra("returnToActivity")

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        binding.toolbar.setNavigationOnClickListener { exitOrSubmit() }

        val pagerAdapter = TabPagerAdapter(this)
        // Swiping is off, so pages change only through the tabs.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.adapter = pagerAdapter

        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> "会员信息"
                1 -> "续费"
                2 -> "升级"
                else -> ""
            }
        }.attach()

        binding.tabLayout.addOnTabSelectedListener(SaveTodoLocallyAction(this))

        // 如果有noteId参数，显示支付弹窗
        if (noteId != null && calculatedPrice > 0) {
            // Posting defers the dialog until after onCreate returns and the view is attached.
            binding.viewPager.post {
                showPaymentDialog(this)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets the paymentSuccess check in onResume, which runs after
        // this, read the new extras.
        setIntent(intent)
        // 从支付回调返回，清除支付相关数据
        if (intent.getBooleanExtra("paymentSuccess", false)) {
            if (noteId != null && calculatedPrice > 0) {
                noteId = null
                calculatedPrice = 0.0
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A single payment the server already counts as paid ends the pending order
        lifecycleScope.launch { PaymentStatusPoller(this@MembershipActivity)() }
        // 如果返回了但没有支付成功，恢复支付弹窗（除非正在支付中）
        if (noteId != null && calculatedPrice > 0 && !paymentInProgress) {
            // Covers a paymentSuccess extra in the intent the activity was started with by
            // clearing the order instead of showing the reminder.
            if (getIntent().getBooleanExtra("paymentSuccess", false)) {
                noteId = null
                calculatedPrice = 0.0
            } else {
                lifecycleScope.launch {
                    showPaymentDialog(this@MembershipActivity)
                }
            }
        }
    }
}
