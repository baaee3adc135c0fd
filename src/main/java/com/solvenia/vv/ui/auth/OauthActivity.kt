package com.solvenia.vv.ui.auth

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.helper.UnifyUiConfig
import com.solvenia.vv.R
import com.solvenia.vv.data.model.UrlConfig
import com.solvenia.vv.databinding.ActivityOauthBinding
import com.solvenia.vv.service.PhoneAuthService
import com.solvenia.vv.ui.auth.viewmodel.LoginViewModel
import app.config.ConfigManager
import app.login.LoginPrivacyListener
import app.login.OauthLoginCoroutine
import app.login.QuotaType
import app.login.QuotaWarningButtonListener
import app.login.OauthResultHandler
import app.login.PreMobileNumberListener
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Hosts the one-tap login page. Everything the SDK shows is configured in onCreate, and the SDK
 * page is closed again in onDestroy.
 */
class OauthActivity : AppCompatActivity(), KoinComponent {
    var quickLogin: QuickLogin? = null
    var loginButton: Button? = null
    var hasStarted = false

    private val configService by inject<ConfigManager>()

    lateinit var phoneAuthService: PhoneAuthService

    lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityOauthBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // initQuickLogin must run before quickLogin is read below. Otherwise quickLogin stays null
        // and every later quickLogin?. call is silently skipped.
        phoneAuthService = PhoneAuthService(this, configService)
        phoneAuthService.initQuickLogin()

        quickLogin = phoneAuthService.quickLogin

        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        
        // 添加自定义 View
        val customView = LayoutInflater.from(this).inflate(R.layout.view_oauth, null)
        // Centered horizontally and pinned to the bottom of the SDK's relative container.
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        customView.layoutParams = layoutParams
        customView.findViewById<TextView>(R.id.tvOtherNumber)?.setOnClickListener(QuotaWarningButtonListener(this, 0))
        customView.findViewById<View>(R.id.btnWechat)?.setOnClickListener(QuotaWarningButtonListener(this, 1))

        val agreementsView = LayoutInflater.from(this).inflate(R.layout.view_custom_agreements, null)
        val agreementsParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        agreementsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // Layout margins are in pixels, so this is 2 px whatever the screen density.
        agreementsParams.bottomMargin = 2
        agreementsView.layoutParams = agreementsParams
        
        // 协议链接，配置为空时使用默认地址
        val urlConfig: UrlConfig? = configService.getUrls()
        // A blank or missing configured URL falls back to the built-in address, so an empty config
        // string never becomes an empty link.
        val privacyUrl = urlConfig?.privacyPolicy?.takeIf { it.isNotBlank() }
            ?: "https://docs.app.example/api/static/payment/privacy_vv.html"
        val termsUrl = urlConfig?.userAgreement?.takeIf { it.isNotBlank() }
            ?: "https://docs.app.example/api/static/payment/user_agreement_vv.html"

        // 设置点击事件
        agreementsView.findViewById<TextView>(R.id.tvPrivacyPolicy)?.setOnClickListener(
            QuotaType(privacyUrl, this, 0)
        )
        // The agreement links come from this view's own TextViews. That is why the SDK's protocol
        // texts below are left empty.
        agreementsView.findViewById<TextView>(R.id.tvUserAgreement)?.setOnClickListener(
            QuotaType(termsUrl, this, 1)
        )

        // 一键登录页面配置
        quickLogin?.setUnifyUiConfig(
            UnifyUiConfig.Builder()
                .setStatusBarColor(Color.parseColor("#ffffff"))
                .setStatusBarDarkColor(true)
                .setLoginBtnText("一键登录")
                .setLoginBtnTextColor(Color.WHITE)
                .setLoginBtnTextSize(16)
                .setPrivacyTextStart("我已阅读并同意")
                .setProtocolText("")
                .setProtocol2Text("")
                .setPrivacyTextEnd("")
                .setPrivacyTextColor(Color.parseColor("#999999"))
                .setPrivacySize(12)
                .setPrivacyState(false)
                .setHidePrivacyCheckBox(false)
                .setClickEventListener { _, _, _ ->
                }
                .setLoginListener(LoginPrivacyListener(this, 1))
                .addCustomView(customView, "relative", 0, null)
                .addCustomView(agreementsView, "relative", 0, null)
                .build(this)
        )

        // Observers are tied to this activity's lifecycle and are removed when it is destroyed.
        loginViewModel.loggedIn.observe(this, Observer(OauthResultHandler(this, 0)))

        loginViewModel.phoneNumber.observe(this, Observer(OauthResultHandler(this, 1)))

        // 预取号码
        val prefetchLogin = phoneAuthService.quickLogin
        // The prefetch gives up after 5000 ms (5 s).
        prefetchLogin?.setPrefetchNumberTimeout(5000)
        // This runs last, so the UI config and the observers are already in place when the
        // listener is called.
        prefetchLogin?.prefetchMobileNumber(PreMobileNumberListener(prefetchLogin, this))
    }

    /** 协议弹窗点"继续"：记为已同意并点一键登录按钮。 */
    fun agreePrivacy() {
        hasStarted = true
        loginButton?.performClick()
    }

    fun performQuickLogin(token: String, accessCode: String) = OauthLoginCoroutine(this, token, accessCode).run()

    override fun onDestroy() {
        super.onDestroy()
        // Closes the SDK's login page along with this activity. phoneAuthService is always set in
        // onCreate, so the lateinit is initialised by here.
        phoneAuthService.quickLogin?.quitActivity()
    }

    companion object {
        const val defaultCode = 0
    }
}
