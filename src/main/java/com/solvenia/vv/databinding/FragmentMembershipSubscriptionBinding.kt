package com.solvenia.vv.databinding

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout

/**
 * Binding of the subscription tab, built in code with the views MembershipSubscriptionFragment
 * uses: the tier tabs, the feature comparison columns, and per tier the periods, price, pay
 * method rows, agreement and buy button.
 */
class FragmentMembershipSubscriptionBinding private constructor(private val root: ScrollView) : ViewBinding {
    private val c: Context = root.context
    private fun tv() = TextView(c)
    private fun ll(vararg views: View) = LinearLayout(c).apply { views.forEach { addView(it) } }
    private fun btn() = MaterialButton(c).apply { isCheckable = true }
    // Words the views show that the fragment never sets: the comparison headings, the pay method
    // names and the agreement label, each taken from a text the screen shows elsewhere
    private fun label(text: String) = tv().apply {
        this.text = text; gravity = Gravity.CENTER_VERTICAL; minHeight = (40 * c.resources.displayMetrics.density).toInt()
    }
    private fun row(vararg views: View) = LinearLayout(c).apply {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        views.forEach { addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
    }

    val tabMembershipType = TabLayout(c)
    val pbFeatureComparisonLoading = ProgressBar(c)
    val tvFreeVoiceQuota = tv(); val tvFreeFileQuota = tv(); val tvFreeDocQuota = tv(); val tvFreeTtsQuota = tv()
    val tvProfessionalVoiceQuota = tv(); val tvProfessionalFileQuota = tv(); val tvProfessionalDocQuota = tv(); val tvProfessionalTtsQuota = tv()
    val tvFlagshipVoiceQuota = tv(); val tvFlagshipFileQuota = tv(); val tvFlagshipDocQuota = tv(); val tvFlagshipTtsQuota = tv()
    val llProfessionalVoiceColumn = ll(tvProfessionalVoiceQuota); val llFlagshipVoiceColumn = ll(tvFlagshipVoiceQuota)
    val llProfessionalFileColumn = ll(tvProfessionalFileQuota); val llFlagshipFileColumn = ll(tvFlagshipFileQuota)
    val llProfessionalDocColumn = ll(tvProfessionalDocQuota); val llFlagshipDocColumn = ll(tvFlagshipDocQuota)
    val llProfessionalExportColumn = ll(); val llFlagshipExportColumn = ll()
    val llProfessionalAdColumn = ll(); val llFlagshipAdColumn = ll()
    val llDocumentAnalysisQuotaRow = row(label("文档分析"), tvFreeDocQuota, llProfessionalDocColumn, llFlagshipDocColumn)
    val llProfessionalColumn = ll(label("专业版")); val llFlagshipColumn = ll(label("旗舰版"))
    val llFeatureComparisonContent = ll(row(label(""), label("免费"), llProfessionalColumn, llFlagshipColumn),
        row(label("实时语音"), tvFreeVoiceQuota, llProfessionalVoiceColumn, llFlagshipVoiceColumn),
        row(label("录音视频文件提取转录"), tvFreeFileQuota, llProfessionalFileColumn, llFlagshipFileColumn), llDocumentAnalysisQuotaRow,
        row(label("转语音配音"), tvFreeTtsQuota, tvProfessionalTtsQuota, tvFlagshipTtsQuota),
        ll(llProfessionalExportColumn, llFlagshipExportColumn), ll(llProfessionalAdColumn, llFlagshipAdColumn)
    ).apply { orientation = LinearLayout.VERTICAL; layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }

    val btnProfessionalMonthly = btn().apply { text = "月会员" }; val btnProfessionalHalfyear = btn(); val btnProfessionalYearly = btn()
    val tvProfessionalPrice = tv(); val tvProfessionalPeriodExplanation = tv()
    val ivProfessionalPaymentAlipayCheck = ImageView(c); val ivProfessionalPaymentWechatCheck = ImageView(c)
    val layoutProfessionalPaymentAlipay = ll(ivProfessionalPaymentAlipayCheck, label("支付宝")).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(0, 0, 48, 0) }
    val layoutProfessionalPaymentWechat = ll(ivProfessionalPaymentWechatCheck, label("微信")).apply { gravity = Gravity.CENTER_VERTICAL }
    val cbPaymentAgreementProfessional = CheckBox(c).apply { text = "阅读并同意" }
    val tvPaymentAgreementProfessional = label("《会员支付协议》").apply { setTextColor(0xFF3B82F6.toInt()) }
    val layoutPaymentAgreementProfessional = ll(cbPaymentAgreementProfessional, tvPaymentAgreementProfessional)
    val btnBuyProfessional = MaterialButton(c)

    val btnFlagshipMonthly = btn().apply { text = "月会员" }; val btnFlagshipHalfyear = btn(); val btnFlagshipYearly = btn()
    val tvFlagshipPrice = tv(); val tvFlagshipPeriodExplanation = tv()
    val ivFlagshipPaymentAlipayCheck = ImageView(c); val ivFlagshipPaymentWechatCheck = ImageView(c)
    val layoutFlagshipPaymentAlipay = ll(ivFlagshipPaymentAlipayCheck, label("支付宝")).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(0, 0, 48, 0) }
    val layoutFlagshipPaymentWechat = ll(ivFlagshipPaymentWechatCheck, label("微信")).apply { gravity = Gravity.CENTER_VERTICAL }
    val cbPaymentAgreementFlagship = CheckBox(c).apply { text = "阅读并同意" }
    val tvPaymentAgreementFlagship = label("《会员支付协议》").apply { setTextColor(0xFF3B82F6.toInt()) }
    val layoutPaymentAgreementFlagship = ll(cbPaymentAgreementFlagship, tvPaymentAgreementFlagship)
    val btnBuyFlagship = MaterialButton(c)
    val pbOpenPayment = ProgressBar(c)
    // The professional (k) and flagship (j) purchase sections; the flagship one shows once its tab is chosen
    val k = ll(ll(btnProfessionalMonthly, btnProfessionalHalfyear, btnProfessionalYearly), tvProfessionalPrice,
        tvProfessionalPeriodExplanation, ll(layoutProfessionalPaymentAlipay, layoutProfessionalPaymentWechat),
        layoutPaymentAgreementProfessional, btnBuyProfessional).apply { orientation = LinearLayout.VERTICAL }
    val j = ll(ll(btnFlagshipMonthly, btnFlagshipHalfyear, btnFlagshipYearly), tvFlagshipPrice,
        tvFlagshipPeriodExplanation, ll(layoutFlagshipPaymentAlipay, layoutFlagshipPaymentWechat),
        layoutPaymentAgreementFlagship, btnBuyFlagship).apply { orientation = LinearLayout.VERTICAL; visibility = View.GONE }

    init {
        root.addView(ll(tabMembershipType, pbFeatureComparisonLoading, llFeatureComparisonContent, k, j, pbOpenPayment
        ).apply { orientation = LinearLayout.VERTICAL })
    }

    override fun getRoot(): ScrollView = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMembershipSubscriptionBinding {
            val binding = FragmentMembershipSubscriptionBinding(ScrollView(inflater.context))
            if (attachToParent) parent?.addView(binding.root)
            return binding
        }
    }
}
