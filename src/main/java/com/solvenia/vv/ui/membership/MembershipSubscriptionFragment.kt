/*
 * Shows the two paid membership tiers side by side, lets the user pick a billing period and a
 * payment channel, and hands the chosen product to an in-app payment page. When the view is
 * created, the screen shows placeholders and disabled buy buttons. A coroutine then applies cached
 * or local price and quota config, runs LoadConfigCoroutine, sets loaded and enables the buttons.
 * Prices, discounts, selected periods, the payment method and the product and quota IDs are fields
 * on the fragment, which the companion helpers read and write through their fragment parameter. A
 * purchase runs through the agreement check, the login check, a membership-status request, an
 * optional overwrite confirmation and a payment URL built from those IDs, while paymentInProgress
 * keeps the buy buttons disabled.
 */
package com.solvenia.vv.ui.membership

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.MembershipQuotaConfig
import com.solvenia.vv.data.model.UserQuotaConfig
import com.solvenia.vv.service.EventReportService
import com.solvenia.vv.databinding.FragmentMembershipSubscriptionBinding
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.payment.PaymentActivity
import app.voice.AuthTokenStore
import app.config.ConfigManager
import app.membership.payment.AgreementLinkSpan
import app.membership.payment.LoadConfigCoroutine
import app.membership.payment.MembershipTabListener
import app.membership.payment.PaymentMethod
import app.membership.payment.SubscriptionClickListener
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.time.LocalDateTime

class MembershipSubscriptionFragment : Fragment() {

    /**
     * The helpers here are static but act on one fragment instance passed in, so they touch its
     * view binding and must run only while that fragment's view exists.
     */
    companion object {

        /**
         * Fetches the current user and reduces it to (isMember, tierLabel). A failed HTTP
         * response, an unsuccessful body or a null data object all yield (false, ""). Only an
         * exception yields null, which startPurchase treats as "could not verify". For example,
         * PROFESSIONAL with an expiry tomorrow gives (true, "专业版"), while FLAGSHIP with an expiry
         * yesterday gives (false, "").
         */
        internal suspend fun checkMembershipStatus(fragment: MembershipSubscriptionFragment): Pair<Boolean, String>? {
            return try {
                val response = fragment.apiService.getCurrentUserInfo()
                if (response.isSuccessful && response.body()?.isSuccess() == true) {
                    val userInfo = response.body()?.data
                    if (userInfo != null) {
                        val memberType = userInfo.memberType
                        val memberExpireTime = userInfo.memberExpireTime
                        // An expiry exactly equal to now counts as expired, because isAfter is
                        // strict. Any member type other than FREE with a future expiry counts as
                        // active, even one that the when below does not name.
                        if (memberType == "FREE" || memberExpireTime == null || !memberExpireTime.isAfter(LocalDateTime.now())) {
                            Pair(false, "")
                        } else {
                            // Tier names other than the two listed fall back to the generic member
                            // label. The member check above still passes for them.
                            val tierName = when (memberType) {
                                "PROFESSIONAL" -> "专业版"
                                "FLAGSHIP" -> "旗舰版"
                                else -> "会员"
                            }
                            Pair(true, tierName)
                        }
                    } else {
                        Pair(false, "")
                    }
                } else {
                    Pair(false, "")
                }
            } catch (e: Exception) {
                // Returning null here instead of (false, "") lets the caller tell a network or
                // parsing failure apart from "not a member".
                Log.e("MembershipSubscriptionFragment", "检查会员状态失败", e)
                null
            }
        }

        /**
         * Fills prices and quota texts from config without any network call. The cached config
         * wins, and the locally stored config is used only when the cache has no price block.
         * Prices must be set before updatePriceLabels, and the quota config before the two
         * description updates, or the labels would show stale or loading text. It ends by hiding
         * the comparison spinner and restoring full opacity, undoing what onViewCreated set.
         */
        private fun applyAppConfig(fragment: MembershipSubscriptionFragment) {
            val configResponse = fragment.configManager.cachedConfig
            val membershipPrice =
                configResponse?.membershipPrice ?: fragment.configManager.loadLocalConfig()?.membershipPrice
            if (membershipPrice != null) {
                // A missing monthly price becomes 0.0, which makes discountRating return 0 and
                // every derived period price 0.00.
                fragment.professionalMonthly = membershipPrice.professionalMonthly ?: 0.0
                fragment.professionalHalfYear = membershipPrice.professionalHalfYear
                fragment.professionalYearly = membershipPrice.professionalYearly
                fragment.flagshipMonthly = membershipPrice.flagshipMonthly ?: 0.0
                fragment.flagshipHalfYear = membershipPrice.flagshipHalfYear
                fragment.flagshipYearly = membershipPrice.flagshipYearly
                fragment.halfYearDiscount = membershipPrice.halfYearDiscount
                fragment.yearlyDiscount = membershipPrice.yearlyDiscount
            } else {
                fragment.professionalMonthly = 9.9
                fragment.flagshipMonthly = 19.9
            }
            fragment.updatePriceLabels()
            // Each quota source is optional. When one is null, its labels keep the "..."
            // placeholder set in onViewCreated.
            val userQuota = fragment.configManager.getUserQuota()
            if (userQuota != null) {
                fragment.applyUserQuota(userQuota)
            }
            val quotaConfig = fragment.configManager.getMembershipQuota()
            if (quotaConfig != null) {
                fragment.applyQuotaConfig(quotaConfig)
            }
            fragment.updateProfessionalDescription()
            fragment.updateFlagshipDescription()
            fragment.binding.pbFeatureComparisonLoading.visibility = View.GONE
            fragment.binding.llFeatureComparisonContent.alpha = 1.0f
        }

        /**
         * Entry point once the agreement is accepted; the caller has already set paymentInProgress
         * to true. Logged-out users are sent to login with the membership activity as the return
         * target. Logged-in users get a status check on the fragment's lifecycle scope, so the
         * coroutine is dropped if the fragment is destroyed.
         */
        internal fun startPurchase(
            fragment: MembershipSubscriptionFragment,
            productId: String,
            productName: String,
            amount: Double
        ) {
            val currentAuthStore = fragment.authStore
            if (!currentAuthStore.isLoggedIn()) {
                val intent = Intent(fragment.requireContext(), LoginActivity::class.java)
                intent.putExtra("return_to_activity", MembershipActivity::class.java.name)
                fragment.startActivity(intent)
                // The purchase is abandoned here rather than resumed after login, so the buttons
                // must be released now.
                fragment.setPaymentInProgress(false)
            } else {
                fragment.lifecycleScope.launch {
                    // A null result means the status request threw. The user sees a toast, the
                    // buttons are released, and the coroutine stops without opening payment.
                    val (isValid, membershipTier) = checkMembershipStatus(fragment) ?: run {
                        Toast.makeText(fragment.requireContext(), "验证会员状态失败，请重试", Toast.LENGTH_SHORT).show()
                        fragment.setPaymentInProgress(false)
                        return@launch
                    }
                    // An active member must confirm before buying, because a new plan overrides
                    // the current one. Both dismissing buttons and cancelling release the buttons.
                    // "继续购买" leaves that to openPaymentPage.
                    if (isValid) {
                        MaterialAlertDialogBuilder(fragment.requireContext())
                            .setTitle("会员状态")
                            .setMessage("您当前已是${membershipTier}用户，如需购买新的会员套餐，将覆盖当前会员")
                            .setPositiveButton("继续购买") { _, _ ->
                                openPaymentPage(fragment, productId, productName, amount)
                            }
                            .setNegativeButton("使用续费") { dialog, _ ->
                                dialog.dismiss()
                                fragment.setPaymentInProgress(false)
                            }
                            .setNeutralButton("取消") { dialog, _ ->
                                dialog.dismiss()
                                fragment.setPaymentInProgress(false)
                            }
                            .setOnCancelListener { fragment.setPaymentInProgress(false) }
                            .show()
                    } else {
                        openPaymentPage(fragment, productId, productName, amount)
                    }
                }
            }
        }

        /**
         * Turns a product ID of the form "<tier>_<period>" into a payment URL and starts
         * PaymentActivity with it. For example, "flagship_1" becomes the name "购买旗舰版半年", uses
         * flagshipHalfYearId as mp_id, and puts the non-null flagship quota IDs, comma-joined, in
         * mq_id. It returns without doing anything when there is no user ID. It also does nothing
         * when the ID does not split into exactly two parts or the period part is not an integer.
         */
        internal fun openPaymentPage(
            fragment: MembershipSubscriptionFragment,
            productId: String,
            productName: String,
            amount: Double
        ) {
            val userId = fragment.authStore.getUserId() ?: return
            val urlConfig = fragment.configManager.getUrls()
            val paymentUrl = urlConfig?.paymentCustomUrl
            // A null or blank payment URL from config stops the purchase with a toast.
            if (paymentUrl.isNullOrBlank()) {
                Toast.makeText(fragment.requireContext(), "支付URL未配置", Toast.LENGTH_SHORT).show()
            } else {
                // Only exactly two parts are accepted, so an ID with extra underscores such as
                // "flagship_1_x" is ignored.
                val parts = productId.split("_")
                if (parts.size == 2) {
                    val tierName = parts[0]
                    val periodNum = parts[1].toIntOrNull()
                    if (periodNum != null) {
                        // Any tier string other than "professional" is labelled as the flagship
                        // tier here. The mp_id and mq_id lookups below match both names exactly,
                        // so an unknown tier gets neither.
                        val tierDisplayName = if (tierName == "professional") "专业版" else "旗舰版"
                        val periodDisplayName = when (periodNum) {
                            0 -> "一个月"
                            1 -> "半年"
                            2 -> "一年"
                            else -> ""
                        }
                        // A period outside 0 to 2 gives a blank period label, so the
                        // caller-supplied productName is shown instead. That same case also leaves
                        // mpId null.
                        val actualProductName =
                            if (periodDisplayName.isNotBlank()) "购买${tierDisplayName}${periodDisplayName}" else productName
                        val mpId = when {
                            tierName == "professional" && periodNum == 0 -> fragment.professionalMonthlyId
                            tierName == "professional" && periodNum == 1 -> fragment.professionalHalfYearId
                            tierName == "professional" && periodNum == 2 -> fragment.professionalYearId
                            tierName == "flagship" && periodNum == 0 -> fragment.flagshipMonthlyId
                            tierName == "flagship" && periodNum == 1 -> fragment.flagshipHalfYearId
                            tierName == "flagship" && periodNum == 2 -> fragment.flagshipYearId
                            else -> null
                        }
                        // listOfNotNull drops any quota ID that applyQuotaConfig never received,
                        // so mq_id lists only known IDs and is omitted when none are known.
                        val mqIds = when (tierName) {
                            "professional" -> listOfNotNull(
                                fragment.professionalVoiceId,
                                fragment.professionalVoiceFileId,
                                fragment.professionalDocId,
                                fragment.professionalTtsId
                            )
                            "flagship" -> listOfNotNull(
                                fragment.flagshipVoiceId,
                                fragment.flagshipVoiceFileId,
                                fragment.flagshipDocId,
                                fragment.flagshipTtsId
                            )
                            else -> emptyList()
                        }
                        // The flag is written before leaving for the payment page and is never
                        // cleared in this class.
                        val prefs = fragment.requireContext().getSharedPreferences(
                            "quota_refresh_flags",
                            Context.MODE_PRIVATE
                        )
                        prefs.edit().putBoolean("quota_needs_refresh", true).apply()
                        val urlBuilder = StringBuilder(paymentUrl)
                        // The separator depends on whether the configured base already carries a
                        // query. A base with "?" gets "&u=…", otherwise "?u=…".
                        urlBuilder.append(if (paymentUrl.contains("?")) "&" else "?")
                        urlBuilder.append("u=$userId")
                        if (mpId != null) {
                            urlBuilder.append("&mp_id=$mpId")
                        }
                        if (mqIds.isNotEmpty()) {
                            urlBuilder.append("&mq_id=${mqIds.joinToString(",")}")
                        }
                        // Both tiers share one paymentMethod field, so whichever channel row was
                        // tapped last decides the method for either purchase.
                        urlBuilder.append("&method=${fragment.paymentMethod.value}")
                        // A millisecond timestamp is appended on every call, so two consecutive
                        // URLs for the same product differ.
                        urlBuilder.append("&t=${System.currentTimeMillis()}")
                        val intent = Intent(fragment.requireContext(), PaymentActivity::class.java).apply {
                            putExtra("paymentUrl", urlBuilder.toString())
                            putExtra("productName", actualProductName)
                            putExtra("amount", amount)
                            putExtra("productId", productId)
                        }
                        fragment.startActivity(intent)
                        fragment.setPaymentInProgress(false)
                    }
                }
            }
        }

        /**
         * Returns the price ratio in tenths, in the local convention where "7折" means paying 70%.
         * The ratio is truncated and clamped to 1 to 10. For example, monthly 10 and half-year 30
         * give 30 / 60 × 10 = 5. Monthly 10 and yearly 90 give 90 / 120 × 10 = 7.5, which becomes
         * 7.
         */
        private fun discountRating(totalPrice: Double, discountPrice: Double?, months: Int): Int {
            val actualDiscount = discountPrice
            // A null period price or a non-positive monthly price gives 0, so the button reads
            // "0折" rather than a clamped value.
            if (actualDiscount == null || totalPrice <= 0) return 0
            val originalTotal = totalPrice * months
            // The clamp makes a tiny period price show 1 rather than 0. It also makes a period
            // price above the full monthly total show 10.
            return if (originalTotal <= 0) 0 else (actualDiscount / originalTotal * 10).toInt().coerceIn(1, 10)
        }

        /**
         * Whole hours are shown when there is at least one, with the remainder dropped. For
         * example, 5400 becomes "1小时", 1800 becomes "30分钟", and null or non-positive becomes "--".
         */
        private fun formatDuration(seconds: Int?): String {
            if (seconds == null || seconds <= 0) return "--"
            val hours = seconds / 3600
            return if (hours > 0) "${hours}小时" else "${seconds / 60}分钟"
        }

        /**
         * Counts of 10000 or more are shown in units of ten thousand and truncated. For example,
         * 25000 becomes "2万字/月", and 9999 stays as "9999字/月".
         */
        private fun formatCount(count: Int): String {
            return if (count >= 10000) "${count / 10000}万字/月" else "${count}字/月"
        }

        /**
         * Both tiers show the same channel selection because they read the single paymentMethod
         * field. Alipay checks the Alipay rows, and any other value checks the WeChat rows.
         */
        internal fun refreshPaymentOptions(fragment: MembershipSubscriptionFragment) {
            val isAlipay = fragment.paymentMethod == PaymentMethod.ALIPAY
            fragment.binding.ivProfessionalPaymentAlipayCheck.setImageResource(if (isAlipay) R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked)
            fragment.binding.ivProfessionalPaymentWechatCheck.setImageResource(if (isAlipay) R.drawable.ic_checkbox_unchecked else R.drawable.ic_checkbox_checked)
            fragment.binding.ivFlagshipPaymentAlipayCheck.setImageResource(if (isAlipay) R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked)
            fragment.binding.ivFlagshipPaymentWechatCheck.setImageResource(if (isAlipay) R.drawable.ic_checkbox_unchecked else R.drawable.ic_checkbox_checked)
        }
    }

    /**
     * requireContext inside the initializer means the first read of configManager must happen
     * while the fragment is attached. Reading it earlier throws.
     */
    private val configLazy: Lazy<ConfigManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ConfigManager.getInstance(requireContext())
    }
    internal val authStoreLazy: Lazy<AuthTokenStore> = inject()
    internal val eventReportService: Lazy<EventReportService> = inject()
    private val apiLazy: Lazy<QuickNoteApiService> = inject()
    /**
     * These getters resolve their lazies on first access, so nothing is created until a method
     * actually uses it.
     */
    internal val configManager: ConfigManager get() = configLazy.value
    private val authStore: AuthTokenStore get() = authStoreLazy.value
    private val apiService: QuickNoteApiService get() = apiLazy.value

    /**
     * Non-null only between onCreateView and onDestroyView. Reading binding outside that window
     * throws, which includes a coroutine that resumes after the view is gone.
     */
    private var _binding: FragmentMembershipSubscriptionBinding? = null
    internal val binding: FragmentMembershipSubscriptionBinding get() = _binding!!
    /**
     * False until the startup coroutine finishes. While false, updatePurchaseButtons keeps both
     * buy buttons disabled.
     */
    internal var loaded = false
    // Prices load from onViewCreated until applyAppConfig has run
    internal val priceLoading get() = !loaded
    /**
     * Monthly prices are always set, by applyAppConfig, as an actual value or a default. Half-year
     * and yearly prices are null unless configured, and the price code then derives them from the
     * monthly price and the discount.
     */
    internal var professionalMonthly = 0.0
    internal var professionalHalfYear: Double? = null
    internal var professionalYearly: Double? = null
    internal var flagshipMonthly = 0.0
    internal var flagshipHalfYear: Double? = null
    internal var flagshipYearly: Double? = null
    /**
     * These are fractions taken off the full monthly total, not multipliers. A value of 0.4 means
     * paying 60% of six months.
     */
    internal var halfYearDiscount = 0.4
    internal var yearlyDiscount = 0.3
    /**
     * Period indexes for each tier: 0 is monthly, 1 is half-year and 2 is yearly. Each buy button
     * and price label reads its own index.
     */
    internal var selectedProfessionalTab = 0
    internal var selectedFlagshipTab = 0
    internal var paymentMethod = PaymentMethod.ALIPAY
    /**
     * Set true when a purchase starts and back to false on the paths that finish or abandon it.
     * While true, both buy buttons are disabled and the payment spinner shows.
     */
    private var paymentInProgress = false
    /**
     * Product IDs for mp_id. A null ID simply leaves mp_id out of the payment URL for that tier
     * and period.
     */
    internal var professionalMonthlyId: Long? = null
    internal var professionalHalfYearId: Long? = null
    internal var professionalYearId: Long? = null
    internal var flagshipMonthlyId: Long? = null
    internal var flagshipHalfYearId: Long? = null
    internal var flagshipYearId: Long? = null
    /**
     * Quota IDs copied from the membership quota config in applyQuotaConfig and sent as mq_id for
     * the matching tier.
     */
    private var professionalVoiceId: Long? = null
    private var professionalVoiceFileId: Long? = null
    private var professionalDocId: Long? = null
    private var professionalTtsId: Long? = null
    private var flagshipVoiceId: Long? = null
    private var flagshipVoiceFileId: Long? = null
    private var flagshipDocId: Long? = null
    private var flagshipTtsId: Long? = null
    /**
     * Kept so the description texts can be rebuilt whenever the selected period changes. It is
     * null until applyQuotaConfig runs, and the descriptions show a loading text until then.
     */
    private var quotaConfig: MembershipQuotaConfig? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentMembershipSubscriptionBinding.inflate(inflater, container, false)
        _binding = binding
        return binding.root
    }

    /**
     * Clearing the reference lets the view hierarchy be collected. Any later binding access
     * throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Sets up in a fixed order. First it shows placeholders, dims the comparison table and
     * disables buying. Next it starts the config coroutine, then wires the columns, tabs, period
     * buttons, payment rows and buy buttons. Last it applies the agreement defaults.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // "..." marks quota values not yet known. Any value missing from config keeps this text.
        binding.tvProfessionalVoiceQuota.text = "..."
        binding.tvProfessionalFileQuota.text = "..."
        binding.tvProfessionalDocQuota.text = "..."
        binding.tvProfessionalTtsQuota.text = "..."
        binding.tvFlagshipVoiceQuota.text = "..."
        binding.tvFlagshipFileQuota.text = "..."
        binding.tvFlagshipDocQuota.text = "..."
        binding.tvFlagshipTtsQuota.text = "..."
        binding.tvFreeVoiceQuota.text = "..."
        binding.tvFreeFileQuota.text = "..."
        binding.tvFreeDocQuota.text = "..."
        binding.tvFreeTtsQuota.text = "..."
        binding.pbFeatureComparisonLoading.visibility = View.VISIBLE
        binding.llFeatureComparisonContent.alpha = 0.5f
        // Resetting to false matters when the view is recreated on the same fragment instance,
        // because the field would otherwise still be true from the previous view.
        loaded = false
        updatePurchaseButtons()
        // applyAppConfig runs first, so cached prices appear at once. The buttons are enabled only
        // after LoadConfigCoroutine has returned within this scope.
        lifecycleScope.launch {
            applyAppConfig(this@MembershipSubscriptionFragment)
            LoadConfigCoroutine(this@MembershipSubscriptionFragment)(this)
            loaded = true
            updatePurchaseButtons()
        }
        // Tapping any cell of a tier's column selects that tier, both highlighting it and
        // switching the tab.
        binding.llProfessionalColumn.setOnClickListener { selectTabBackground(0) }
        binding.llFlagshipColumn.setOnClickListener { selectTabBackground(1) }
        binding.llProfessionalVoiceColumn.setOnClickListener { selectTabBackground(0) }
        binding.llProfessionalFileColumn.setOnClickListener { selectTabBackground(0) }
        binding.llProfessionalDocColumn.setOnClickListener { selectTabBackground(0) }
        binding.llProfessionalExportColumn.setOnClickListener { selectTabBackground(0) }
        binding.llProfessionalAdColumn.setOnClickListener { selectTabBackground(0) }
        binding.llFlagshipVoiceColumn.setOnClickListener { selectTabBackground(1) }
        binding.llFlagshipFileColumn.setOnClickListener { selectTabBackground(1) }
        binding.llFlagshipDocColumn.setOnClickListener { selectTabBackground(1) }
        binding.llFlagshipExportColumn.setOnClickListener { selectTabBackground(1) }
        binding.llFlagshipAdColumn.setOnClickListener { selectTabBackground(1) }
        // This runs before any tab is added, so getTabAt returns null and only the column
        // backgrounds change. The tab itself is selected further down.
        selectTabBackground(0)
        val professionalTab = binding.tabMembershipType.newTab().setText("专业版")
        val flagshipTab = binding.tabMembershipType.newTab().setText("旗舰版(量更大)\uD83D\uDD25")
        binding.tabMembershipType.addTab(professionalTab)
        binding.tabMembershipType.addTab(flagshipTab)
        binding.tabMembershipType.setTabTextColors(
            ContextCompat.getColor(requireContext(), R.color.text_secondary),
            ContextCompat.getColor(requireContext(), R.color.warning_orange)
        )
        // Each selection builds a new MembershipTabListener around this fragment and passes the
        // tab to it. Unselect and reselect are ignored.
        binding.tabMembershipType.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                MembershipTabListener(this@MembershipSubscriptionFragment).onTabSelected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        binding.tabMembershipType.getTabAt(0)?.select()
        // The list index doubles as the period index, so button order must stay monthly,
        // half-year, yearly to match the price and product ID mapping.
        val professionalButtons = listOf(binding.btnProfessionalMonthly, binding.btnProfessionalHalfyear, binding.btnProfessionalYearly)
        professionalButtons.forEachIndexed { index, button -> button.setOnClickListener { selectProfessionalPeriod(index) } }
        selectProfessionalPeriod(0)
        val flagshipButtons = listOf(binding.btnFlagshipMonthly, binding.btnFlagshipHalfyear, binding.btnFlagshipYearly)
        flagshipButtons.forEachIndexed { index, button -> button.setOnClickListener { selectFlagshipPeriod(index) } }
        selectFlagshipPeriod(0)
        // The payment method is reset to Alipay each time the view is created, whatever was picked
        // on a previous view.
        paymentMethod = PaymentMethod.ALIPAY
        refreshPaymentOptions(this)
        binding.layoutProfessionalPaymentAlipay.setOnClickListener {
            paymentMethod = PaymentMethod.ALIPAY
            refreshPaymentOptions(this)
        }
        binding.layoutProfessionalPaymentWechat.setOnClickListener {
            paymentMethod = PaymentMethod.WECHAT
            refreshPaymentOptions(this)
        }
        binding.layoutFlagshipPaymentAlipay.setOnClickListener {
            paymentMethod = PaymentMethod.ALIPAY
            refreshPaymentOptions(this)
        }
        binding.layoutFlagshipPaymentWechat.setOnClickListener {
            paymentMethod = PaymentMethod.WECHAT
            refreshPaymentOptions(this)
        }
        // The price is computed the same way as updateProfessionalPrice, so the amount passed on
        // matches the label. For example, with monthly 9.9, no half-year price and a 0.4 discount,
        // tab 1 charges 35.64.
        binding.btnBuyProfessional.setOnClickListener {
            val price = when (selectedProfessionalTab) {
                0 -> professionalMonthly
                1 -> professionalHalfYear ?: professionalMonthly * 6 * (1 - halfYearDiscount)
                2 -> professionalYearly ?: professionalMonthly * 12 * (1 - yearlyDiscount)
                else -> professionalMonthly
            }
            // The product ID encodes tier and period. openPaymentPage splits it back apart, so the
            // format must stay "<tier>_<index>".
            val productId = when (selectedProfessionalTab) {
                0 -> "professional_0"
                1 -> "professional_1"
                2 -> "professional_2"
                else -> "professional_0"
            }
            // paymentInProgress is set only when the purchase actually proceeds. Cancelling the
            // agreement dialog therefore leaves the buttons enabled.
            val purchase = {
                setPaymentInProgress(true)
                startPurchase(this, productId, "专业会员", price)
            }
            // The payment agreement has to be accepted before paying
            if (binding.cbPaymentAgreementProfessional.isChecked) {
                purchase()
            } else {
                showAgreementDialog(binding.cbPaymentAgreementProfessional, purchase)
            }
        }
        // This mirrors the professional button, with the flagship prices, flagship product IDs and
        // the flagship agreement checkbox.
        binding.btnBuyFlagship.setOnClickListener {
            val price = when (selectedFlagshipTab) {
                0 -> flagshipMonthly
                1 -> flagshipHalfYear ?: (flagshipMonthly * 6 * (1 - halfYearDiscount))
                2 -> flagshipYearly ?: (flagshipMonthly * 12 * (1 - yearlyDiscount))
                else -> flagshipMonthly
            }
            val productId = when (selectedFlagshipTab) {
                0 -> "flagship_0"
                1 -> "flagship_1"
                2 -> "flagship_2"
                else -> "flagship_0"
            }
            val purchase = {
                setPaymentInProgress(true)
                startPurchase(this, productId, "旗舰会员", price)
            }
            // The payment agreement has to be accepted before paying
            if (binding.cbPaymentAgreementFlagship.isChecked) {
                purchase()
            } else {
                showAgreementDialog(binding.cbPaymentAgreementFlagship, purchase)
            }
        }
        binding.btnBuyProfessional.apply {
            text = "立即开通"
            isAllCaps = false
        }
        binding.btnBuyFlagship.apply {
            text = "立即开通"
            isAllCaps = false
        }
        // When the config enables auto-agree, both agreement boxes start checked, so buying skips
        // the agreement dialog.
        val appConfig = configManager.getCurrentConfig()
        val oneClickLoginAutoAgree = appConfig?.features?.oneClickLoginAutoAgree ?: false
        binding.layoutPaymentAgreementProfessional.visibility = View.VISIBLE
        binding.layoutPaymentAgreementFlagship.visibility = View.VISIBLE
        binding.cbPaymentAgreementProfessional.isChecked = oneClickLoginAutoAgree
        binding.cbPaymentAgreementFlagship.isChecked = oneClickLoginAutoAgree
        // One listener instance with argument 0 serves both agreement texts.
        val agreementClickListener = SubscriptionClickListener(this, 0)
        binding.tvPaymentAgreementProfessional.setOnClickListener(agreementClickListener)
        binding.tvPaymentAgreementFlagship.setOnClickListener(agreementClickListener)
        // The document-analysis row is always hidden here, although its labels are still filled in
        // by the quota methods.
        binding.llDocumentAnalysisQuotaRow.visibility = View.GONE
        updateProfessionalDescription()
        updateFlagshipDescription()
    }

    /**
     * Clears all three period buttons and then marks the chosen one. The price and description are
     * refreshed from the new selectedProfessionalTab. The index must be 0 to 2, or btns[index]
     * throws.
     */
    internal fun selectProfessionalPeriod(index: Int) {
        val btns = listOf(binding.btnProfessionalMonthly, binding.btnProfessionalHalfyear, binding.btnProfessionalYearly)
        btns.forEach { btn ->
            btn.isChecked = false
            styleButton(btn, false)
        }
        // selectedProfessionalTab is assigned before updateProfessionalPrice, because that method
        // reads the field to pick the price.
        btns[index].isChecked = true
        selectedProfessionalTab = index
        updateProfessionalPrice()
        styleButton(btns[index], true)
        updateProfessionalDescription()
    }

    /**
     * This is the flagship counterpart of selectProfessionalPeriod, with the same 0 to 2 index
     * range and the same order of steps.
     */
    internal fun selectFlagshipPeriod(index: Int) {
        val btns = listOf(binding.btnFlagshipMonthly, binding.btnFlagshipHalfyear, binding.btnFlagshipYearly)
        btns.forEach { btn ->
            btn.isChecked = false
            styleButton(btn, false)
        }
        btns[index].isChecked = true
        selectedFlagshipTab = index
        updateFlagshipPrice()
        styleButton(btns[index], true)
        updateFlagshipDescription()
    }

    /**
     * Asks for agreement before paying. Continue checks the given box, so later taps skip this
     * dialog, and then runs onContinue. Cancel only closes the dialog. The dialog cannot be
     * dismissed by back or outside touch, so one of the two buttons must be used.
     */
    internal fun showAgreementDialog(checkBox: CheckBox, onContinue: () -> Unit) {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_agreement_prompt, null)
        val dialogWidth = (resources.displayMetrics.widthPixels * 0.85f).toInt()
        dialogView.minimumWidth = dialogWidth
        // A transparent window background lets the inflated layout draw its own shape. The width
        // is 85% of the screen width, for example 918 px on a 1080 px screen.
        val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).setCancelable(false).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogView.findViewById<TextView>(R.id.tv_title).text = "支付协议"
        val contentView = dialogView.findViewById<TextView>(R.id.tv_content)
        val content = "请您阅读并同意《会员支付协议》后继续支付。点击\"继续\"即表示您已阅读并同意该协议。"
        val spannable = SpannableString(content)
        // The span length 8 matches the bracketed title, which is six characters plus the two
        // brackets. The span makes that title clickable through AgreementLinkSpan, with
        // LinkMovementMethod set below.
        val start = content.indexOf("《会员支付协议》")
        spannable.setSpan(AgreementLinkSpan(this, 1), start, start + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentView.text = spannable
        contentView.movementMethod = LinkMovementMethod.getInstance()
        dialogView.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        // The box is checked before onContinue runs, so a purchase started from here sees the
        // agreement as accepted.
        dialogView.findViewById<MaterialButton>(R.id.btn_continue).setOnClickListener {
            checkBox.isChecked = true
            dialog.dismiss()
            onContinue()
        }
        dialog.show()
        // The window size is set after show(), with the same 85% width and a wrap-content height.
        dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * A selected button gets a blue fill and stroke with white text. An unselected one gets a
     * transparent fill, a grey stroke and primary text colour.
     */
    private fun styleButton(btn: com.google.android.material.button.MaterialButton, selected: Boolean) {
        if (selected) {
            btn.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary_blue))
            btn.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
            btn.strokeColor = ContextCompat.getColorStateList(requireContext(), R.color.primary_blue)
        } else {
            btn.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
            btn.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
            btn.strokeColor = ContextCompat.getColorStateList(requireContext(), R.color.gray_medium)
        }
    }

    /**
     * Index 0 highlights the professional column and its rows and selects the first tab. Any other
     * index highlights the flagship side and selects the second tab.
     */
    internal fun selectTabBackground(index: Int) {
        val cardBg = ContextCompat.getColor(requireContext(), R.color.background_secondary)
        val transparent = ContextCompat.getColor(requireContext(), android.R.color.transparent)
        if (index == 0) {
            binding.llProfessionalColumn.setBackgroundColor(cardBg)
            binding.llFlagshipColumn.setBackgroundColor(transparent)
            binding.tabMembershipType.getTabAt(0)?.select()
        } else {
            binding.llFlagshipColumn.setBackgroundColor(cardBg)
            binding.llProfessionalColumn.setBackgroundColor(transparent)
            binding.tabMembershipType.getTabAt(1)?.select()
        }
        // Each comparison cell is highlighted along with its column, so the whole selected tier
        // reads as one card.
        binding.llProfessionalVoiceColumn.setBackgroundColor(if (index == 0) cardBg else transparent)
        binding.llProfessionalFileColumn.setBackgroundColor(if (index == 0) cardBg else transparent)
        binding.llProfessionalDocColumn.setBackgroundColor(if (index == 0) cardBg else transparent)
        binding.llProfessionalExportColumn.setBackgroundColor(if (index == 0) cardBg else transparent)
        binding.llProfessionalAdColumn.setBackgroundColor(if (index == 0) cardBg else transparent)
        binding.llFlagshipVoiceColumn.setBackgroundColor(if (index == 1) cardBg else transparent)
        binding.llFlagshipFileColumn.setBackgroundColor(if (index == 1) cardBg else transparent)
        binding.llFlagshipDocColumn.setBackgroundColor(if (index == 1) cardBg else transparent)
        binding.llFlagshipExportColumn.setBackgroundColor(if (index == 1) cardBg else transparent)
        binding.llFlagshipAdColumn.setBackgroundColor(if (index == 1) cardBg else transparent)
    }

    /**
     * Called after prices change. It refreshes both big price labels and writes the discount
     * rating into the half-year and yearly button texts. For example, monthly 10 with a yearly
     * price of 90 gives the yearly button "年会员(7折)".
     */
    internal fun updatePriceLabels() {
        updateProfessionalPrice()
        updateFlagshipPrice()
        val profHalfYearDiscount = discountRating(professionalMonthly, professionalHalfYear, 6)
        binding.btnProfessionalHalfyear.text = "半年会员(${profHalfYearDiscount}折)"
        val profYearlyDiscount = discountRating(professionalMonthly, professionalYearly, 12)
        binding.btnProfessionalYearly.text = "年会员(${profYearlyDiscount}折)"
        val flagHalfYearDiscount = discountRating(flagshipMonthly, flagshipHalfYear, 6)
        binding.btnFlagshipHalfyear.text = "半年会员(${flagHalfYearDiscount}折)"
        val flagYearlyDiscount = discountRating(flagshipMonthly, flagshipYearly, 12)
        binding.btnFlagshipYearly.text = "年会员(${flagYearlyDiscount}折)"
    }

    /**
     * Uses the configured period price when present and otherwise derives it. For example, a
     * yearly price of null with monthly 9.9 and a 0.3 discount gives 9.9 × 12 × 0.7, shown as
     * "¥83.16". The price is formatted with two decimals in the default locale.
     */
    private fun updateProfessionalPrice() {
        val price = when (selectedProfessionalTab) {
            0 -> professionalMonthly
            1 -> professionalHalfYear ?: professionalMonthly * 6 * (1 - halfYearDiscount)
            2 -> professionalYearly ?: professionalMonthly * 12 * (1 - yearlyDiscount)
            else -> professionalMonthly
        }
        binding.tvProfessionalPrice.text = "¥${String.format("%.2f", price)}"
    }

    private fun updateFlagshipPrice() {
        val price = when (selectedFlagshipTab) {
            0 -> flagshipMonthly
            1 -> flagshipHalfYear ?: (flagshipMonthly * 6 * (1 - halfYearDiscount))
            2 -> flagshipYearly ?: (flagshipMonthly * 12 * (1 - yearlyDiscount))
            else -> flagshipMonthly
        }
        binding.tvFlagshipPrice.text = "¥${String.format("%.2f", price)}"
    }

    /**
     * Fills only the free-tier column. Its voice values are in minutes, while the paid tiers use
     * seconds.
     */
    internal fun applyUserQuota(quota: UserQuotaConfig) {
        val voiceHours = quota.voiceMinutesTotal / 60.0
        // At one hour or more the text shows whole hours, truncated. For example, 90 minutes shows
        // "1小时/月" and 45 minutes shows "45分钟/月".
        val voiceText = if (voiceHours >= 1) "${voiceHours.toInt()}小时/月" else "${quota.voiceMinutesTotal}分钟/月"
        binding.tvFreeVoiceQuota.text = voiceText
        // A missing file quota counts as 0 and is shown as "0分钟/月".
        val fileHours = (quota.voiceFileMinutesTotal ?: 0) / 60.0
        val fileText = if (fileHours >= 1) "${fileHours.toInt()}小时/月" else "${quota.voiceFileMinutesTotal ?: 0}分钟/月"
        binding.tvFreeFileQuota.text = fileText
        binding.tvFreeDocQuota.text = "${quota.documentCountTotal}份/月"
        // The free text-to-speech limit comes from configManager rather than from the quota object
        // passed in.
        val ttsChars = configManager.getTextToSpeechLimit()
        binding.tvFreeTtsQuota.text = formatCount(ttsChars)
    }

    /**
     * Stores the config for the descriptions, then fills the paid-tier quota labels. A null field
     * leaves its label at "...". Recording values are in seconds, so 36000 shows "10小时/月" and 1800
     * shows "30分钟/月". Last it copies the quota IDs used for mq_id and refreshes both descriptions.
     */
    internal fun applyQuotaConfig(quota: MembershipQuotaConfig) {
        quotaConfig = quota
        quota.professionalVoiceRecording?.let {
            // Professional values are always formatted as numbers. Only the flagship branches
            // below map special values to the unlimited label.
            val hours = it.toInt() / 3600
            binding.tvProfessionalVoiceQuota.text = if (hours > 0) "${hours}小时/月" else "${it.toInt() / 60}分钟/月"
        }
        quota.professionalVoiceFileRecording?.let {
            val hours = it.toInt() / 3600
            binding.tvProfessionalFileQuota.text = if (hours > 0) "${hours}小时/月" else "${it.toInt() / 60}分钟/月"
        }
        quota.professionalDocumentAnalysis?.let { binding.tvProfessionalDocQuota.text = "${it.toInt()}份/月" }
        quota.professionalTextToSpeech?.let { binding.tvProfessionalTtsQuota.text = formatCount(it.toInt()) }
        // For flagship values, Int.MAX_VALUE or any negative number is shown as unlimited ("无限").
        // Anything else is formatted like the professional values.
        quota.flagshipVoiceRecording?.let {
            val sec = it.toInt()
            if (sec == Int.MAX_VALUE || sec < 0) binding.tvFlagshipVoiceQuota.text = "无限"
            else {
                val hours = sec / 3600
                binding.tvFlagshipVoiceQuota.text = if (hours > 0) "${hours}小时/月" else "${sec / 60}分钟/月"
            }
        }
        quota.flagshipVoiceFileRecording?.let {
            val sec = it.toInt()
            if (sec == Int.MAX_VALUE || sec < 0) binding.tvFlagshipFileQuota.text = "无限"
            else {
                val hours = sec / 3600
                binding.tvFlagshipFileQuota.text = if (hours > 0) "${hours}小时/月" else "${sec / 60}分钟/月"
            }
        }
        quota.flagshipDocumentAnalysis?.let {
            val count = it.toInt()
            if (count == Int.MAX_VALUE || count < 0) binding.tvFlagshipDocQuota.text = "无限"
            else binding.tvFlagshipDocQuota.text = "${count}份/月"
        }
        quota.flagshipTextToSpeech?.let {
            val chars = it.toInt()
            if (chars == Int.MAX_VALUE || chars < 0) binding.tvFlagshipTtsQuota.text = "无限"
            else binding.tvFlagshipTtsQuota.text = formatCount(chars)
        }
        // The quota IDs are assigned even when they are null, so a config without an ID clears any
        // earlier one.
        professionalVoiceId = quota.professionalVoiceRecordingId
        professionalVoiceFileId = quota.professionalVoiceFileRecordingId
        professionalDocId = quota.professionalDocumentAnalysisId
        professionalTtsId = quota.professionalTextToSpeechId
        flagshipVoiceId = quota.flagshipVoiceRecordingId
        flagshipVoiceFileId = quota.flagshipVoiceFileRecordingId
        flagshipDocId = quota.flagshipDocumentAnalysisId
        flagshipTtsId = quota.flagshipTextToSpeechId
        updateProfessionalDescription()
        updateFlagshipDescription()
    }

    /**
     * Shows a loading text until applyQuotaConfig has stored a config. After that it shows the
     * description for the selected professional period. The view is made visible on every call.
     */
    internal fun updateProfessionalDescription() {
        val quota = quotaConfig
        binding.tvProfessionalPeriodExplanation.visibility = View.VISIBLE
        binding.tvProfessionalPeriodExplanation.text = if (quota == null) {
            "说明：加载中..."
        } else {
            buildDescription(selectedProfessionalTab, quota.professionalVoiceRecording, quota.professionalVoiceFileRecording, quota.professionalTextToSpeech)
        }
    }

    internal fun updateFlagshipDescription() {
        val quota = quotaConfig
        binding.tvFlagshipPeriodExplanation.visibility = View.VISIBLE
        binding.tvFlagshipPeriodExplanation.text = if (quota == null) {
            "说明：加载中..."
        } else {
            buildDescription(selectedFlagshipTab, quota.flagshipVoiceRecording, quota.flagshipVoiceFileRecording, quota.flagshipTextToSpeech)
        }
    }

    /**
     * Builds the period explanation. Tab 0 says the quota covers one month in total, while tabs 1
     * and 2 say each month of 6 or 12 has the quota. The period phrases are bolded and coloured.
     * Durations use formatDuration, so unknown values show "--".
     */
    private fun buildDescription(tabIndex: Int, voiceRecording: Int?, voiceFileRecording: Int?, textToSpeech: Int?): SpannableString {
        val voiceDuration = formatDuration(voiceRecording)
        val voiceFileDuration = formatDuration(voiceFileRecording)
        // The TTS count is formatted like formatCount but without the per-month suffix. For
        // example, 50000 becomes "5万字" and 0 or null becomes "--".
        val ttsChars = if (textToSpeech != null && textToSpeech > 0) {
            if (textToSpeech >= 10000) "${textToSpeech / 10000}万字" else "${textToSpeech}字"
        } else "--"
        val text = when (tabIndex) {
            0 -> "说明：付一次，一个月内共有实时语音${voiceDuration}，录音视频文件提取转录${voiceFileDuration}，转语音配音${ttsChars}。"
            1 -> "说明：付一次，6个月内每个月均有实时语音${voiceDuration}，录音视频文件提取转录${voiceFileDuration}，转语音配音${ttsChars}。"
            2 -> "说明：付一次，12个月内每个月均有实时语音${voiceDuration}，录音视频文件提取转录${voiceFileDuration}，转语音配音${ttsChars}。"
            else -> "说明：付一次，一个月内共有实时语音${voiceDuration}，录音视频文件提取转录${voiceFileDuration}，转语音配音${ttsChars}。"
        }
        val spannable = SpannableString(text)
        val highlightColor = ContextCompat.getColor(requireContext(), R.color.warning_yellow)
        // The highlighted phrases must appear word for word in the text for that tab. Otherwise
        // indexOf returns -1 and nothing is styled.
        val boldRanges = when (tabIndex) {
            0 -> listOf("一个月内")
            1 -> listOf("6个月内", "每个月")
            2 -> listOf("12个月内", "每个月")
            else -> listOf("一个月内")
        }
        // Each search resumes at the end of the previous match, so every occurrence is styled and
        // overlapping matches are skipped.
        for (word in boldRanges) {
            var index = text.indexOf(word, 0)
            while (index >= 0) {
                val end = index + word.length
                spannable.setSpan(StyleSpan(Typeface.BOLD), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(highlightColor), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                index = text.indexOf(word, end)
            }
        }
        return spannable
    }

    internal fun showLoadError() {
        Toast.makeText(requireContext(), "加载价格配置失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * All purchase paths go through here, so the enabled state and the spinner stay in step with
     * paymentInProgress.
     */
    internal fun setPaymentInProgress(inProgress: Boolean) {
        paymentInProgress = inProgress
        updatePurchaseButtons()
    }

    /**
     * Buying is allowed only after loading has finished and while no payment is running. Disabled
     * buttons are dimmed to 60%, and the spinner follows paymentInProgress alone.
     */
    internal fun updatePurchaseButtons() {
        val enabled = loaded && !paymentInProgress
        binding.btnBuyProfessional.isEnabled = enabled
        binding.btnBuyFlagship.isEnabled = enabled
        binding.btnBuyProfessional.alpha = if (enabled) 1.0f else 0.6f
        binding.btnBuyFlagship.alpha = if (enabled) 1.0f else 0.6f
        binding.pbOpenPayment.visibility = if (paymentInProgress) View.VISIBLE else View.GONE
    }
}
