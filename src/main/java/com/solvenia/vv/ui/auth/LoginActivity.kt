/*
 * Runs the login screen in one of two ways: it finishes a WeChat sign-in whose code arrived as an
 * intent extra, or it shows the page, posts a 5-second timeout runnable on the main-thread handler
 * and starts one-tap initialisation with that same runnable. The view model's three LiveData
 * streams are observed through LoginResultCallback instances keyed 0, 1 and 2, so results reach
 * the UI as they change. startWeChatLogin only sends the SDK auth request, and the login finishes
 * when a "wechat_code" extra reaches handleWeChatCodeIntent through onCreate or onNewIntent.
 * showAgreementDialog holds a continuation behind the terms prompt, and onDestroy clears pending
 * handler work, the dialog and the one-tap page.
 */
package com.solvenia.vv.ui.auth

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import app.config.ConfigManager
import app.login.AgreementSpan
import app.login.LoginResultCallback
import app.login.LoginTimeoutRunnable
import app.login.OneClickInitCoroutine
import app.login.WechatLoginCoroutine
import app.tasks.ClickHandler
import app.tasks.ObserverFunctionWrapper
import com.google.android.material.snackbar.a_2
import app.voice.AuthTokenStore
import com.google.android.material.button.MaterialButton
import com.netease.nis.quicklogin.QuickLogin
import com.solvenia.vv.QuickNoteApplication
import com.solvenia.vv.R
import com.solvenia.vv.databinding.ActivityLoginBinding
import com.solvenia.vv.service.EventReportService
import com.solvenia.vv.service.PhoneAuthService
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.auth.viewmodel.LoginViewModel
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 登录页（微信 SDK + 一键登录）
 */
class LoginActivity : AppCompatActivity(), KoinComponent {
    
    /**
     * Assigned in onCreate before any observer is registered, and handleWeChatCodeIntent checks
     * isInitialized so it can create it if needed.
     */
    lateinit var viewModel: LoginViewModel
    lateinit var binding: ActivityLoginBinding
    /**
     * onDestroy reads this only after an isInitialized check, because reading an unassigned
     * lateinit property throws.
     */
    lateinit var phoneAuthService: PhoneAuthService
    /**
     * Both are resolved by Koin's inject() on first access, not at construction.
     */
    val configManager: ConfigManager by inject()
    /**
     * Used only by onBackPressed to choose between a normal back and a jump to MainActivity.
     */
    val accountValidator: AuthTokenStore by inject()
    
    // 微信登录相关
    // 不需要本地微信API实例，使用QuickNoteApplication.wxApi
    var wechatLoginStarted = false
    
    var loginButton: Button? = null
    
    /**
     * Only quitActivity is called on it here, when leaving for code login; while it is still null
     * the safe call does nothing.
     */
    var quickLogin: QuickLogin? = null
    
    // 记录返回动作
    var backPressed = false
    
    // 协议提示对话框引用（用于在onDestroy中安全关闭）
    var agreementDialog: AlertDialog? = null
    
    /**
     * Bound to the main looper, so posted runnables such as the 5-second login timeout run on the
     * UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    
    // 登录超时相关
    var timeoutEnabled = false
    
    var quickLoginToken: String? = null

    // 一键登录的 accessCode
    var pendingCodeText: String? = null

    // 一键登录进行中
    var isLogging = false
    
    private var maskedPhoneNumber: String? = null
    
    val sessionProvider: EventReportService by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        
        observeViewModel()
        
        // 优先处理从WXEntryActivity传来的微信登录回调；若已处理，则不再走其他逻辑
        if (handleWeChatCodeIntent()) {
            // A WeChat code means this launch only finishes that login, so the timeout runnable,
            // the one-tap setup and the expiry toast are all skipped.
            return
        }
        
        // 显示登录页
        binding.rootLayout.visibility = View.VISIBLE
        
        // 5秒后执行超时处理
        timeoutEnabled = false
        // The same runnable instance is handed to OneClickInitCoroutine below; unless it is
        // removed from mainHandler, it runs after 5000 ms.
        val runnable = LoginTimeoutRunnable(this, 0)
        mainHandler.postDelayed(runnable, 5000)
        
        // Launched in lifecycleScope, so the coroutine is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            OneClickInitCoroutine(this@LoginActivity, runnable).start()
        }
        
        // 检查是否有超时标记
        if (intent.getBooleanExtra("login_timeout", false)) {
            // Reached only when no WeChat code was handled, so a launch carrying both
            // login_timeout and a code shows no toast.
            Toast.makeText(this, "账户已过期，请重新登录", Toast.LENGTH_LONG).show()
        }
    }
    
    /**
     * 处理从WXEntryActivity传来的微信登录回调
     * @return true 如果已处理 code；false 如果没有 code
     */
    private fun handleWeChatCodeIntent(): Boolean {
        // isNullOrEmpty treats an empty extra like a missing one, so both return false.
        val code = intent.getStringExtra("wechat_code")
        if (!code.isNullOrEmpty()) {
            // 显示登录页面
            binding.rootLayout.visibility = View.VISIBLE
            
            // ViewModel 尚未初始化时补充初始化并注册观察者
            if (!::viewModel.isInitialized) {
                viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
                observeViewModel()
            }
            
            // 调用 LoginViewModel.loginWithWeChat 完成登录
            lifecycleScope.launch {
                // The method returns true right after launching the coroutine, not after the login
                // completes.
                WechatLoginCoroutine(this@LoginActivity, code).start()
            }
            return true
        }
        return false
    }
    
    /**
     * setIntent runs first so that handleWeChatCodeIntent, which reads the activity's intent
     * property, sees the new extras and not the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // 处理从WXEntryActivity返回的code
        handleWeChatCodeIntent()
    }
    
    /**
     * 启动微信登录流程
     */
    fun startWeChatLogin() {
        // Exceptions from anywhere below, including the config read, end in the catch toast
        // instead of escaping.
        try {
            val weChatConfig = configManager.getWechatConfig()
            
            // 初始化微信SDK（如果还没初始化）
            val application = QuickNoteApplication.wxApi ?: run {
                // Runs only when QuickNoteApplication.wxApi is null; the new instance is
                // registered with the configured appId and cached so later calls reuse it.
                val wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, weChatConfig.appId, true)
                wxApi?.registerApp(weChatConfig.appId)
                QuickNoteApplication.wxApi = wxApi
                wxApi
            }
            
            // Null here only if createWXAPI returned null; null is then what was cached, so the
            // next attempt tries creation again.
            if (application == null) {
                Log.w("LoginActivity", "微信SDK初始化失败")
                Toast.makeText(this, "微信登录初始化失败，请重试", Toast.LENGTH_SHORT).show()
                return
            }
            
            // 检查微信是否已安装
            if (!application.isWXAppInstalled) {
                Log.w("LoginActivity", "微信未安装")
                Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show()
                return
            }
            
            // 发送微信登录请求
            val req = com.tencent.mm.opensdk.modelmsg.SendAuth.Req()
            req.scope = "snsapi_userinfo"
            // The millisecond time makes the state string differ from one request to the next.
            req.state = "wechat_login_${System.currentTimeMillis()}"
            req.transaction = "login"
            
            // sendReq only reports whether the request was handed off; a false result shows a
            // toast and leaves nothing else to undo.
            val success = application.sendReq(req)
            if (!success) {
                Log.w("LoginActivity", "微信登录请求发送失败")
                Toast.makeText(this, "微信登录失败，请重试", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("QuickNote", "[LoginActivity] 微信登录异常", e)
            Toast.makeText(this, "微信登录失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun observeViewModel() {
        // Each stream gets its own callback keyed 0, 1 or 2, and the activity as owner stops
        // delivery once it is destroyed; registering these again would add a second set of
        // observers.
        viewModel.loggedIn.observe(this, ObserverFunctionWrapper(2, LoginResultCallback(this@LoginActivity, 0)))
        viewModel.phoneNumber.observe(this, ObserverFunctionWrapper(2, LoginResultCallback(this@LoginActivity, 1)))
        viewModel.loading.observe(this, ObserverFunctionWrapper(2, LoginResultCallback(this@LoginActivity, 2)))
    }
    
    /**
     * 显示协议提示对话框
     */
    fun showAgreementDialog(onContinue: () -> Unit) {
        // 关闭之前的对话框（如果存在）
        agreementDialog?.dismiss()
        
        // 创建自定义对话框布局
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_agreement_prompt, null)
        // 85% of the screen width, for example 1080 px gives 918 px, used as the view's minimum
        // width, its layout width and the final window width.
        val dialogWidth = (resources.displayMetrics.widthPixels * 0.85f).toInt()
        
        // 设置弹窗最小宽度
        dialogView.minimumWidth = dialogWidth
        // 确保正确设置 LayoutParams
        val existingParams = dialogView.layoutParams
        // A view inflated with a null parent normally has no layoutParams, so the else branch is
        // the usual path.
        if (existingParams != null) {
            existingParams.width = dialogWidth
            dialogView.layoutParams = existingParams
        } else {
            // 如果没有 LayoutParams，创建一个新的
            dialogView.layoutParams = android.view.ViewGroup.LayoutParams(
                dialogWidth,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        
        // setCancelable(false) keeps back presses and outside taps from closing it, so closing is
        // left to the button listeners.
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)
            .create()
        
        // 设置透明窗口背景
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        
        try {
            // 设置dialog的窗口类型
            dialog.window?.setType(android.view.WindowManager.LayoutParams.TYPE_APPLICATION)
        } catch (e: Exception) {
            // 设置失败时沿用默认窗口类型
        }
        
        val titleTv = dialogView.findViewById<android.widget.TextView>(R.id.tv_title)
        val contentTv = dialogView.findViewById<android.widget.TextView>(R.id.tv_content)
        val cancelBtn = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
        val continueBtn = dialogView.findViewById<MaterialButton>(R.id.btn_continue)
        
        titleTv.text = "用户协议和隐私政策"
        
        val contentText = "请您务必审慎阅读、充分理解《隐私政策》、《用户协议》和《一键登录协议》各项条款，包括但不限于：为了向您提供一键登录服务，我们需要收集您的手机号码。您点击\"继续\"即表示您已阅读并同意全部条款。点击继续表示您完全同意并遵守上述协议。"
        
        val spannableString = SpannableString(contentText)
        
        // 设置隐私政策的可点击链接
        val privacyPolicyStart = contentText.indexOf("《隐私政策》")
        // Each span range comes from indexOf on the literal text above; if a title were missing,
        // start would be -1 and setSpan would throw. 《隐私政策》 is 6 characters, so end is start + 6.
        val privacyPolicyEnd = privacyPolicyStart + "《隐私政策》".length
        spannableString.setSpan(
            AgreementSpan(this, 0),
            privacyPolicyStart,
            privacyPolicyEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        // 设置用户协议的可点击链接
        val userAgreementStart = contentText.indexOf("《用户协议》")
        val userAgreementEnd = userAgreementStart + "《用户协议》".length
        spannableString.setSpan(
            AgreementSpan(this, 1),
            userAgreementStart,
            userAgreementEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        // 设置一键登录协议的可点击链接
        val quickLoginStart = contentText.indexOf("《一键登录协议》")
        val quickLoginEnd = quickLoginStart + "《一键登录协议》".length
        spannableString.setSpan(
            AgreementSpan(this, 2),
            quickLoginStart,
            quickLoginEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        contentTv.text = spannableString
        // Without LinkMovementMethod the TextView does not send taps to the AgreementSpan click
        // handlers.
        contentTv.movementMethod = LinkMovementMethod.getInstance()
        
        cancelBtn.setOnClickListener(a_2(dialog, this, 7))
        
        // The dialog is dismissed before onContinue runs, so the callback starts with no prompt on
        // screen; agreeing once also ticks the one-tap page's box and skips the dialog next time.
        continueBtn.setOnClickListener(ClickHandler(this, dialog, onContinue))
        
        try {
            // The window size is set after show() so that it applies to the window actually
            // displayed.
            dialog.show()
            // 设置dialog窗口大小
            dialog.window?.let { window ->
                window.setLayout(
                    dialogWidth,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            // Stored only after a successful show, so a failed show leaves nothing for onDestroy
            // or the next call to dismiss.
            agreementDialog = dialog
        } catch (e: Exception) {
            Log.e("QuickNote", "[LoginActivity] 显示对话框AlertDialog失败", e)
            // If showing fails, the continuation never runs and the user is told to tick the
            // agreement instead.
            Toast.makeText(this, "请先勾选同意下方协议", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * 跳转至验证码登录页面
     */
    fun navigateToCodeLogin() {
        // 隐藏登录页面
        binding.rootLayout.visibility = View.GONE
        
        // 释放 QuickLogin 资源
        quickLogin?.quitActivity()
        
        // 启动 CodeLoginActivity
        val intent = Intent(this, CodeLoginActivity::class.java)
        // The result returns through onActivityResult, which matches it by
        // REQUEST_CODE_CODE_LOGIN.
        startActivityForResult(intent, REQUEST_CODE_CODE_LOGIN)
    }
    
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        if (requestCode == REQUEST_CODE_CODE_LOGIN) {
            // A null data Intent or a missing extra counts as false, so the login page stays open.
            val shouldFinish = data?.getBooleanExtra("should_finish", false) ?: false
            if (shouldFinish) {
                finish()
            }
            // 否则保持当前状态，不执行任何操作
        }
    }
    
    /**
     * Returned by handlePrivacyCheck: canProceed is true only when type is 1 (type 0 gives false),
     * blocked echoes isLogin, and isLogging copies the activity flag at call time.
     */
    class PrivacyState(val isLogging: Boolean, val canProceed: Boolean, val blocked: Boolean)

    /** 易盾页点击：type 为协议勾选状态（1 已勾选）；未勾选时只在点登录时拦下。 */
    fun handlePrivacyCheck(isLogin: Boolean, text: String, type: Int) = PrivacyState(isLogging, type == 1, isLogin)

    companion object {
        private const val REQUEST_CODE_CODE_LOGIN = 1001
    }
    
    /**
     * 拦截返回键：包括手机系统返回键和手势返回
     * 不是从其他页面跳转过来（无 "from_other_page" 标记）且用户已登录时，直接返回上一页；
     * 否则跳转到 MainActivity 并清除栈顶
     */
    override fun onBackPressed() {
        // 标记已触发返回
        backPressed = true
        
        // For example, a signed-in user who opened this page without from_other_page gets a normal
        // back; with the flag, or when signed out, they are sent to MainActivity.
        val fromOtherPage = intent.getBooleanExtra("from_other_page", false)
        if (!fromOtherPage && accountValidator.isLoggedIn()) {
            super.onBackPressed()
        } else {
            // 跳转到 MainActivity 并清除栈顶
            val intent = Intent(this, MainActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes
                // the activities above it, rather than stacking a new one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            startActivity(intent)
            finish()
        }
    }

    override fun onDestroy() {
        // Passing null removes every pending runnable and message on the handler, not just the
        // timeout.
        mainHandler.removeCallbacksAndMessages(null)
        
        // 安全关闭协议提示对话框
        if (agreementDialog != null) {
            agreementDialog?.dismiss()
            agreementDialog = null
        }
        
        super.onDestroy()
        if (::phoneAuthService.isInitialized) {
            // If the service's quickLogin is null, the safe call skips it.
            phoneAuthService.quickLogin?.quitActivity()
        }
    }
}
