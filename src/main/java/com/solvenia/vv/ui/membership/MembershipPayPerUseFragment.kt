/*
 * A fragment screen where the user picks quantities of four pay-per-use services, sees running
 * prices, and is sent to a payment page. On view creation it reads its arguments, disables the buy
 * button, loads unit prices and billing IDs from ConfigManager's cached or local config (or
 * hard-coded defaults), then wires plus/minus buttons and quantity fields whose text watchers
 * write the count fields and refresh per-item and grand totals. The buy button checks the
 * selection, sums prices with calculateTotalPrice, and launchPaymentSafe builds a query-string URL
 * from counts, billing IDs, payment method and a timestamp before starting PaymentActivity.
 * priceLoaded and paymentInProgress together gate the buy button.
 */
package com.solvenia.vv.ui.membership

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.config.ConfigManager
import app.membership.payment.PaymentMethod
import app.voice.AuthTokenStore
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.PayPerUsePriceConfig
import com.solvenia.vv.databinding.FragmentMembershipPayPerUseBinding
import com.solvenia.vv.ui.payment.PaymentActivity
import java.time.LocalDateTime
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class MembershipPayPerUseFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; every binding!! access below throws if it
     * runs outside that window.
     */
    internal var binding: FragmentMembershipPayPerUseBinding? = null

    /**
     * Each price is for one unit, whose length comes from the matching unit field below, so a line
     * total is price × count, e.g. 2.0 × 3 = 6.00.
     */
    internal var voiceRecordingPricePer30Min = 0.0 // 语音记录: 单位单价
    internal var voiceFilePricePer60Min = 0.0 // 语音文件: 单位单价
    internal var documentAnalysisPricePerUnit = 0.0 // 文档分析: 计费单位单价
    internal var textToSpeechPricePerUnit = 0.0 // 文字转语音: 计费单位单价

    // 计费ID: 作为 ppu_id 参数传入支付URL
    internal var voiceRecordingPriceId: Long? = null   // 语音记录 ppu_id
    internal var voiceFilePriceId: Long? = null       // 语音文件 ppu_id
    internal var documentAnalysisPriceId: Long? = null // 文档分析 ppu_id
    /**
     * Besides feeding ppu_id, this ID decides TTS card visibility: loadPriceConfig hides the card
     * when it is null.
     */
    internal var textToSpeechPriceId: Long? = null     // 文字转语音 ppu_id

    //用户选择购买的单位数
    internal var voiceRecordingCount = 0

    //用户选择购买的单位数
    internal var voiceFileCount = 0
    /**
     * Unlike the other three counts, this one moves by 1 per button press, not by the step size.
     */
    internal var documentAnalysisCount = 0 //用户选择购买的份数
    internal var textToSpeechCount = 0 //用户选择购买的单位数

    //价格是否已成功加载
    internal var priceLoaded = false

    // ================= 标签常量 =================
    companion object {
        private const val TAG = "MembershipPayPerUseFragment"

    }

    /**
     * Lazy and built with requireContext, so the first access must happen while the fragment is
     * attached.
     */
    internal val configManager by lazy {
        ConfigManager.getInstance(requireContext())
    }

    internal val sessionManager by lazy {
        AuthTokenStore.getInstance(requireContext())
    }

    /**
     * Koin's inject() is a lazy delegate, so the service is resolved on the first API call.
     */
    private val apiService: QuickNoteApiService by inject()

    /**
     * Filled from the fragment arguments in onViewCreated; the buy button computes its own total
     * rather than using calculatedPrice.
     */
    internal var noteId: String? = null
    internal var calculatedPrice = 0.0
    private var operationType: String? = null
    private var returnToActivity: String? = null
    private var priceCalculationDescription: String? = null
    /**
     * Changed only through setPaymentInProgress, which keeps the button and progress bar in step
     * with the flag.
     */
    internal var paymentInProgress = false
        private set
    internal var paymentMethod: PaymentMethod = PaymentMethod.ALIPAY

    /**
     * Unit lengths are in seconds and shown as minutes by dividing by 60, e.g. 1800 → 30 minutes;
     * loadPriceConfig overwrites these.
     */
    internal var voiceRecordingUnitSeconds = 1800 // 预设默认值，等待价格加载
    internal var voiceFileUnitSeconds = 3600       // 预设默认值，等待价格加载
    internal var documentAnalysisUnitAmount = 1   // 预设默认值，等待价格加载
    internal var textToSpeechUnitAmount = 1000      // 预设默认值，等待价格加载
    /**
     * Used as the plus/minus step for the voice recording, voice file and TTS counts, measured in
     * units rather than minutes.
     */
    private var stepMinutes = 1    // 加减步长，等待价格加载

    /**
     * 检查当前用户是否有有效会员
     * @return Pair<Boolean, String> - 是否有有效会员, 会员类型描述
     */
    internal suspend fun checkMembershipStatus(): Pair<Boolean, String>? {
        // Three outcomes: Pair(true, name) for an active membership, Pair(false, "") for a failed
        // response, missing data or no active plan, and null only when the call throws.
        return try {
            val response = apiService.getCurrentUserInfo()
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val userData = response.body()?.data
                if (userData != null) {
                    val memberLevel = userData.memberType
                    val expiredTime = userData.memberExpireTime

                    // Active means a type other than "FREE" plus a non-null expiry later than now,
                    // e.g. "PROFESSIONAL" expiring tomorrow → (true, "专业版"); any other non-free
                    // type maps to "会员".
                    val hasMembership = memberLevel != "FREE" &&
                            expiredTime != null &&
                            expiredTime.isAfter(LocalDateTime.now())

                    if (hasMembership) {
                        val memberTypeName = when (memberLevel) {
                            "PROFESSIONAL" -> "专业版"
                            "FLAGSHIP" -> "旗舰版"
                            else -> "会员"
                        }
                        return Pair(true, memberTypeName)
                    }
                }
            }
            Pair(false, "")
        } catch (e: Exception) {
            // API 调用失败时，返回 null 表示无法确定
            Log.e(TAG, "检查会员状态失败", e)
            null
        }
    }

    //拼接支付URL并启动支付页面
    internal fun launchPaymentSafe(productId: String, amount: Double) {
        // With no stored user ID the method returns with no message and leaves paymentInProgress
        // as it is.
        val userId = sessionManager.getUserId() ?: return
        // 获取配置实例
        val config = configManager.getUrls()
        //获取配置 url
        val baseUrl = config?.paymentCustomUrl
        // isNullOrBlank also covers a null config, since baseUrl is then null.
        if (baseUrl.isNullOrBlank()) {
            Toast.makeText(requireContext(), "支付URL未配置", Toast.LENGTH_SHORT).show()
            return
        }
        // 支付前设置额度刷新标志
        val prefs = requireContext().getSharedPreferences("quota_refresh_flags", Context.MODE_PRIVATE)
        // The flag is written before the activity starts, whatever the later payment outcome;
        // apply() saves asynchronously.
        prefs.edit().putBoolean("quota_needs_refresh", true).apply()

        // Keeps an existing query intact, e.g. "pay" becomes "pay?u=42" while "pay?src=app"
        // becomes "pay?src=app&u=42".
        val separator = if (baseUrl.contains("?")) "&" else "?"
        val urlBuilder = StringBuilder(baseUrl)

        // ========== 1. 基础参数 ==========
        urlBuilder.append(separator).append("u=${userId}")

        // ========== 2. 产品参数 ==========
        // 语音记录（VR）+ 语音文件（VFR）+ 文档分析（DA）+ 文字转语音（TTS）
        val productEntries = mutableListOf<Pair<String, Int>>()
        val priceIds = mutableListOf<Long>()
        // 计费ID: 作为 ppu_id 参数传入
        val billingIds = mutableListOf<Long>()

        // 语音记录：需同时有数量 > 0 且 计费ID 存在
        if (voiceRecordingCount > 0 && voiceRecordingPriceId != null) {
            // A product goes into the URL only when its count is positive and its billing ID is
            // known; the VR, VFR, DA, TTS order here fixes the order of the ppu_id values.
            productEntries.add("VR" to voiceRecordingCount)
            priceIds.add(voiceRecordingPriceId!!)
            billingIds.add(voiceRecordingPriceId!!)
        }
        // 语音文件
        if (voiceFileCount > 0 && voiceFilePriceId != null) {
            productEntries.add("VFR" to voiceFileCount)
            priceIds.add(voiceFilePriceId!!)
            billingIds.add(voiceFilePriceId!!)
        }
        // 文档分析
        if (documentAnalysisCount > 0 && documentAnalysisPriceId != null) {
            productEntries.add("DA" to documentAnalysisCount)
            priceIds.add(documentAnalysisPriceId!!)
            billingIds.add(documentAnalysisPriceId!!)
        }
        // 文字转语音
        if (textToSpeechCount > 0 && textToSpeechPriceId != null) {
            productEntries.add("TTS" to textToSpeechCount)
            priceIds.add(textToSpeechPriceId!!)
            billingIds.add(textToSpeechPriceId!!)
        }

        // 拼接所有产品参数
        productEntries.forEach { (product, quantity) ->
            urlBuilder.append("&${product}=$quantity")
        }

        // 计费ID（与产品参数一一对应）
        if (billingIds.isNotEmpty()) {
            // Example: VR=2 with ID 11 and TTS=3 with ID 14 give "&VR=2&TTS=3&ppu_id=11,14",
            // followed by method and timestamp.
            urlBuilder.append("&ppu_id=${billingIds.joinToString(",")}")
        }

        // ========== 3. 支付方式 ==========
        urlBuilder.append("&method=${paymentMethod.value}")

        // ========== 4. 时间戳（防缓存）==========
        urlBuilder.append("&t=${System.currentTimeMillis()}")

        val finalUrl = urlBuilder.toString()

        // 启动支付Activity
        val intent = Intent(requireContext(), PaymentActivity::class.java)
        // The URL carries only quantities and IDs; the client-side amount travels as a separate
        // extra.
        intent.putExtra("paymentUrl", finalUrl)
        intent.putExtra("productName", "按次购买")
        intent.putExtra("amount", amount)
        intent.putExtra("productId", productId)

        // Straight after starting the activity the in-progress flag is cleared, so the buy button
        // is enabled again on return.
        startActivity(intent)

        // 支付页面已启动，恢复按钮状态
        setPaymentInProgress(false)
    }

    /**
     * 更新支付方式图标显示
     */
    internal fun updatePaymentMethodIcons() {
        // Only two states are drawn: ALIPAY checks the first box, and any other method checks the
        // WeChat box.
        val isAlipay = paymentMethod == PaymentMethod.ALIPAY
        binding!!.ivPaymentAlipayCheck.setImageResource(if (isAlipay) R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked)
        binding!!.ivPaymentWechatCheck.setImageResource(if (isAlipay) R.drawable.ic_checkbox_unchecked else R.drawable.ic_checkbox_checked)
    }

    /**
     * 计算总价格（所有选项金额之和）
     */
    internal fun calculateTotalPrice(): Double {
        // Sums price × count for all four items, e.g. with defaults VR 2.0 × 3 + TTS 9.9 × 2 = 6.0
        // + 19.8 = 25.8; the document term has no positive-count guard.
        var total = 0.0

        if (voiceRecordingCount > 0) {
            total += voiceRecordingPricePer30Min * voiceRecordingCount
        }

        if (voiceFileCount > 0) {
            total += voiceFilePricePer60Min * voiceFileCount
        }

        total += documentAnalysisPricePerUnit * documentAnalysisCount

        if (textToSpeechCount > 0) {
            total += textToSpeechPricePerUnit * textToSpeechCount
        }

        return total
    }

    /**
     * 加减操作的步长（至少为1）
     * 由 applyStepMinutes() 在价格加载时更新，默认为1
     */
    internal fun getStepMinutes(): Int {
        // Clamps so a zero or negative configured step can never stall the plus/minus buttons.
        return stepMinutes.coerceAtLeast(1)
    }

    /**
     * 通过 ConfigManager 加载价格配置
     *
     * 流程：
     * 1. 优先从内存缓存读取
     * 2. 内存无缓存时读取本地配置
     * 3. 本地也无则使用默认价格
     */
    internal fun loadPriceConfig() {
        // Reads only in-memory or locally stored config, with no network call; the elvis falls
        // through when either the config or its payPerUsePrice is null.
        val payPrice = configManager.cachedConfig?.payPerUsePrice
            ?: configManager.loadLocalConfig()?.payPerUsePrice

        if (payPrice != null) {
            voiceRecordingPricePer30Min = payPrice.voiceRecordingPer30Min
            // Missing unit amounts fall back to the same defaults as the field initializers.
            voiceRecordingUnitSeconds = payPrice.voiceRecordingUnitAmount ?: 1800
            voiceFilePricePer60Min = payPrice.voiceFilePer60Min
            voiceFileUnitSeconds = payPrice.voiceFileUnitAmount ?: 3600
            documentAnalysisPricePerUnit = payPrice.documentAnalysisPerUnit
            documentAnalysisUnitAmount = payPrice.documentAnalysisUnitAmount ?: 1
            // A missing TTS price becomes 0.0, so TTS units then add nothing to any total.
            textToSpeechPricePerUnit = payPrice.textToSpeechPerUnit ?: 0.0
            textToSpeechUnitAmount = payPrice.textToSpeechUnitAmount ?: 1000
            // 计费ID: 用于支付URL的 ppu_id 参数
            voiceRecordingPriceId = payPrice.voiceRecordingId
            voiceFilePriceId = payPrice.voiceFileId
            documentAnalysisPriceId = payPrice.documentAnalysisId
            textToSpeechPriceId = payPrice.textToSpeechId
            // 从价格配置获取 stepMinutes（加减步长）
            applyStepMinutes(payPrice)
        } else {
            // 无配置数据，使用默认值
            voiceRecordingPricePer30Min = 2.0
            // This branch leaves the billing IDs untouched, so they stay null unless an earlier
            // load set them, and the TTS card is then hidden.
            voiceRecordingUnitSeconds = 1800
            voiceFilePricePer60Min = 3.0
            voiceFileUnitSeconds = 3600
            documentAnalysisPricePerUnit = 1.0
            documentAnalysisUnitAmount = 1
            textToSpeechPricePerUnit = 9.9
            textToSpeechUnitAmount = 1000
        }

        // 没有价格配置时，步长取 ConfigManager 的值
        if (payPrice == null) {
            // Both branches refresh the purchase texts: this one directly, the other through
            // applyStepMinutes.
            stepMinutes = configManager.getPayPerUseStepMinutes().coerceAtLeast(1)
            updatePurchaseDescriptions()
        }

        // 更新各项单价显示
        binding!!.tvVoiceUnitPrice.text =
            "单价：¥${String.format("%.2f", voiceRecordingPricePer30Min)} / ${(voiceRecordingUnitSeconds / 60).coerceAtLeast(1)}分钟"
        // Minutes are integer-divided and clamped, e.g. 3600 s → "60分钟" and 30 s → 0 → "1分钟".
        binding!!.tvFileUnitPrice.text =
            "单价：¥${String.format("%.2f", voiceFilePricePer60Min)} / ${(voiceFileUnitSeconds / 60).coerceAtLeast(1)}分钟"
        binding!!.tvDocUnitPrice.text =
            "单价：¥${String.format("%.2f", documentAnalysisPricePerUnit)} / ${documentAnalysisUnitAmount}份"
        binding!!.tvTtsUnitPrice.text =
            "单价：¥${String.format("%.2f", textToSpeechPricePerUnit)} / ${textToSpeechUnitAmount}字"
        // 文字转语音卡片可见性控制
        binding!!.cardTtsPurchase.visibility =
            if (textToSpeechPriceId == null) View.GONE else View.VISIBLE

        // 标记价格已加载，更新购买按钮状态
        priceLoaded = true
        // Set after the labels are written and stays true even when only the defaults were used.
        updatePayButtonState()
    }



    /**
     * Every change of the flag goes through here so the button's enabled state is recomputed each
     * time.
     */
    internal fun setPaymentInProgress(inProgress: Boolean) {
        paymentInProgress = inProgress
        updatePayButtonState()
    }

    /**
     * 更新购买按钮状态：
     * - 价格未加载：置灰禁用
     * - 正在支付中：置灰禁用
     * - 其他：可用
     */
    internal fun updatePayButtonState() {
        // Enabled only when prices are loaded and no payment is running; disabled shows 0.6 alpha,
        // and the progress bar follows paymentInProgress alone.
        val shouldEnable = priceLoaded && !paymentInProgress
        binding!!.btnPayPerUseBuy.isEnabled = shouldEnable
        binding!!.btnPayPerUseBuy.alpha = if (shouldEnable) 1.0f else 0.6f
        binding!!.pbOpenPaymentPayPerUse.visibility =
            if (paymentInProgress) View.VISIBLE else View.GONE
    }

    /**
     * 从 PayPerUsePriceConfig 中读取步长，更新 stepMinutes
     * 和各卡片的说明文案：
     *   配置中的 stepMinutes 无效时取 ConfigManager 的值
     */
    internal fun applyStepMinutes(config: PayPerUsePriceConfig) {
        // A null or non-positive config step falls back to ConfigManager, then to 1, e.g. config 0
        // and ConfigManager 0 → 1.
        val fromApi = config.stepMinutes ?: 0
        stepMinutes = if (fromApi > 0) fromApi else configManager.getPayPerUseStepMinutes()
        // 步长至少为1
        stepMinutes = stepMinutes.coerceAtLeast(1)
        updatePurchaseDescriptions()
    }

    /**
     * 动态更新各卡片中的购买说明文案
     */
    private fun updatePurchaseDescriptions() {
        // Uses the clamped step and the same minute conversion as the price labels; the document
        // text shows its unit amount, not the step.
        val step = getStepMinutes()
        val recordingMin = (voiceRecordingUnitSeconds / 60).coerceAtLeast(1)
        val fileMin = (voiceFileUnitSeconds / 60).coerceAtLeast(1)

        // 语音记录文案
        binding!!.tvVoicePurchaseUnit.text = "按单位购买，每次加减${step}个单位（1单位=${recordingMin}分钟，永久有效）"
        // 语音文件分析文案
        binding!!.tvFilePurchaseUnit.text = "按单位购买，每次加减${step}个单位（1单位=${fileMin}分钟，永久有效）"
        // 文档分析文案
        binding!!.tvDocPurchaseUnit.text = "每次购买${documentAnalysisUnitAmount}份(不含导出及问答功能)"
        // 文字转语音文案
        binding!!.tvTtsPurchaseUnit.text = "按单位购买，每次加减${step}个单位（1单位=${textToSpeechUnitAmount}字，永久有效）"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the root view itself.
        binding = FragmentMembershipPayPerUseBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references so the destroyed view hierarchy is not kept alive by the fragment.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化传递数据
        arguments?.let { bundle ->
            noteId = bundle.getString("noteId")
            // Arguments are optional; missing keys leave null strings and a 0.0 price.
            operationType = bundle.getString("operationType")
            calculatedPrice = bundle.getDouble("calculatedPrice", 0.0)
            returnToActivity = bundle.getString("returnToActivity")
            priceCalculationDescription =
                bundle.getString("priceCalculationDescription")
        }

        // 默认禁用购买按钮，等待价格加载完成后再启用
        priceLoaded = false
        // The button starts disabled and is enabled only by loadPriceConfig setting priceLoaded.
        updatePayButtonState()

        // 加载前先读取步长，确保加减按钮可用
        stepMinutes = configManager.getPayPerUseStepMinutes().coerceAtLeast(1)
        // 从内存/本地加载价格
        lifecycleScope.launch {
            // lifecycleScope runs on Dispatchers.Main.immediate, and loadPriceConfig never
            // suspends, so it runs inline here before any listener below is attached.
            loadPriceConfig()
        }

        // ========== 语音记录: 步长加减 + 价格显示 ==========
        binding!!.btnVoiceMinus.setOnClickListener {
            // Clamped at zero, e.g. step 5 from 3 → -2 → 0; setText then fires the watcher, which
            // refreshes the totals.
            voiceRecordingCount = (voiceRecordingCount - getStepMinutes()).coerceAtLeast(0)
            binding!!.etVoiceQuantity.setText(voiceRecordingCount.toString())
        }
        binding!!.btnVoicePlus.setOnClickListener {
            // The plus and minus buttons only set the text; the count and totals come from the
            // watcher below.
            voiceRecordingCount += getStepMinutes()
            binding!!.etVoiceQuantity.setText(voiceRecordingCount.toString())
        }

        // 语音记录: 数量输入框监听（数量变更时更新总价）
        binding!!.etVoiceQuantity.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
                // Empty or non-numeric text counts as 0; this watcher is the single place that
                // refreshes the voice recording totals.
                val climbed = s?.toString()?.toIntOrNull() ?: 0
                voiceRecordingCount = climbed
                updateVoiceRecordingTotal()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // ========== 语音文件: 步长加减 + 价格显示 ==========
        binding!!.btnFileMinus.setOnClickListener {
            voiceFileCount = (voiceFileCount - getStepMinutes()).coerceAtLeast(0)
            binding!!.etFileQuantity.setText(voiceFileCount.toString())
        }
        binding!!.btnFilePlus.setOnClickListener {
            voiceFileCount += getStepMinutes()
            binding!!.etFileQuantity.setText(voiceFileCount.toString())
        }
        binding!!.etFileQuantity.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
                // Same rule as the voice recording field: unparsable text reads as 0 before totals
                // refresh.
                voiceFileCount = s?.toString()?.toIntOrNull() ?: 0
                updateVoiceFileTotal()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // ========== 文档分析: 份数 × 单价 ==========
        binding!!.btnDocMinus.setOnClickListener {
            // Steps by one, clamped at zero, independent of the configured step.
            documentAnalysisCount = (documentAnalysisCount - 1).coerceAtLeast(0)
            binding!!.etDocQuantity.setText(documentAnalysisCount.toString())
        }
        binding!!.btnDocPlus.setOnClickListener {
            documentAnalysisCount += 1
            binding!!.etDocQuantity.setText(documentAnalysisCount.toString())
        }
        binding!!.etDocQuantity.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
                documentAnalysisCount = s?.toString()?.toIntOrNull() ?: 0
                updateDocumentTotal()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // ========== 文字转语音: 步长加减 + 单位×单价 ==========
        binding!!.btnTtsMinus.setOnClickListener {
            textToSpeechCount = (textToSpeechCount - getStepMinutes()).coerceAtLeast(0)
            binding!!.etTtsQuantity.setText(textToSpeechCount.toString())
        }
        binding!!.btnTtsPlus.setOnClickListener {
            textToSpeechCount += getStepMinutes()
            binding!!.etTtsQuantity.setText(textToSpeechCount.toString())
        }
        binding!!.etTtsQuantity.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
                // The parsed value is a unit count; the character total shown is unit amount ×
                // count.
                val chars = s?.toString()?.toIntOrNull() ?: 0
                textToSpeechCount = chars
                updateTextToSpeechTotal()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding!!.btnPayPerUseBuy.setOnClickListener {
            // 校验：至少需要一个选项数量>0
            if (voiceRecordingCount <= 0 && voiceFileCount <= 0 && documentAnalysisCount <= 0 && textToSpeechCount <= 0) {
                Toast.makeText(requireContext(), "请至少选择一项购买商品", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val totalPrice = calculateTotalPrice()
            if (totalPrice <= 0) {
                Toast.makeText(requireContext(), "请至少选择一项服务", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // 将产品列表拼接为字符串传入 productId
            val productIdStr = "VR:${voiceRecordingCount}|VFR:${voiceFileCount}|DA:${documentAnalysisCount}|TTS:${textToSpeechCount}"
            launchPaymentSafe(productIdStr, totalPrice)
        }

        // 支付方式选择
        paymentMethod = PaymentMethod.ALIPAY
        // Alipay is selected again each time the view is created, whatever was chosen before.
        updatePaymentMethodIcons()
        binding!!.layoutPaymentAlipay.setOnClickListener {
            paymentMethod = PaymentMethod.ALIPAY
            updatePaymentMethodIcons()
        }
        binding!!.layoutPaymentWechat.setOnClickListener {
            paymentMethod = PaymentMethod.WECHAT
            updatePaymentMethodIcons()
        }

        // 隐藏单次支付卡片
        binding!!.cardSinglePayment.visibility = View.GONE

        // 支付协议：按配置决定是否默认勾选
        val autoAgree = configManager.getCurrentConfig()?.features?.oneClickLoginAutoAgree ?: false
        // autoAgree is false when the config or its features object is missing.
        binding!!.layoutPaymentAgreement.visibility = View.VISIBLE
        binding!!.cbPaymentAgreement.isChecked = autoAgree

        // Tapping the link text flips the checkbox rather than opening anything.
        binding!!.tvPaymentAgreementLink.setOnClickListener {
            binding!!.cbPaymentAgreement.toggle()
        }

        // 初始化四项数据（默认值为0）
        updateVoiceRecordingTotal()
        // Initial refresh so each label shows "总计：¥0.00" and the grand total is drawn.
        updateVoiceFileTotal()
        updateDocumentTotal()
        updateTextToSpeechTotal()

        // 隐藏文档分析卡片，数量归零
        binding!!.cardDocumentPurchase.visibility = View.GONE
        // The document card is hidden and its count forced to zero after its watcher is attached,
        // so setText("0") refreshes the totals.
        documentAnalysisCount = 0
        binding!!.etDocQuantity.setText("0")
    }

    // ========== 语音记录: 辅助刷新 ==========
    internal fun updateVoiceRecordingTotal() {
        // Example: unit 1800 s and count 4 → 30 × 4 = 120 minutes; the minutes part appears only
        // for positive counts.
        val total = if (voiceRecordingCount > 0)
            voiceRecordingPricePer30Min * voiceRecordingCount else 0.0
        val totalMin = ((voiceRecordingUnitSeconds / 60).coerceAtLeast(1)) * voiceRecordingCount
        binding!!.tvVoiceTotal.text = if (voiceRecordingCount > 0)
            "总计：¥${String.format("%.2f", total)}  共${totalMin}分钟"
        else "总计：¥${String.format("%.2f", total)}"
        updateGrandTotal()
    }

    // ========== 语音文件: 辅助刷新 ==========
    internal fun updateVoiceFileTotal() {
        // Same shape as the voice recording refresh, with a 3600 s default unit, e.g. count 2 →
        // 120 minutes.
        val total = if (voiceFileCount > 0)
            voiceFilePricePer60Min * voiceFileCount else 0.0
        val totalMin = ((voiceFileUnitSeconds / 60).coerceAtLeast(1)) * voiceFileCount
        binding!!.tvFileTotal.text = if (voiceFileCount > 0)
            "总计：¥${String.format("%.2f", total)}  共${totalMin}分钟"
        else "总计：¥${String.format("%.2f", total)}"
        updateGrandTotal()
    }

    // ========== 文档分析: 辅助刷新 ==========
    internal fun updateDocumentTotal() {
        // No positive-count guard here; the label always shows price × count.
        val total = documentAnalysisPricePerUnit * documentAnalysisCount
        binding!!.tvDocTotal.text = "总计：¥${String.format("%.2f", total)}"
        updateGrandTotal()
    }

    // ========== 文字转语音: 辅助刷新 ==========
    internal fun updateTextToSpeechTotal() {
        val total = if (textToSpeechCount > 0)
            textToSpeechPricePerUnit * textToSpeechCount else 0.0
        // Example: 1000 characters per unit × 3 units = 3000 characters shown.
        val totalChars = textToSpeechUnitAmount * textToSpeechCount
        binding!!.tvTtsTotal.text = if (textToSpeechCount > 0)
            "总计：¥${String.format("%.2f", total)}  共${totalChars}字"
        else "总计：¥${String.format("%.2f", total)}"
        updateGrandTotal()
    }

    // ========== 总计 ==========
    private fun updateGrandTotal() {
        // Recomputes from all four counts rather than summing the line labels, so it matches what
        // the buy button charges.
        val total = calculateTotalPrice()
        binding!!.tvGrandTotal.text = "¥${String.format("%.2f", total)}"
    }

}
