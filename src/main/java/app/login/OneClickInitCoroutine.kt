/*
 * Sets up one-tap phone login for LoginActivity. It creates PhoneAuthService and takes its
 * quickLogin client; if the client is null, it cancels the pending timeout task and goes straight
 * to code login. Otherwise it inflates two custom views, one with "other number" and WeChat
 * buttons and one with agreement links, and installs them in the SDK's UnifyUiConfig. Privacy
 * checkbox clicks are routed through activity.handlePrivacyCheck. It then starts prefetching the
 * mobile number with a 5-second timeout, and QuickLoginListener receives the result. Its writes to
 * activity fields (phoneAuthService, quickLogin, isLogging and the flags) are state that other
 * login classes read.
 */
package app.login

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.netease.nis.quicklogin.helper.UnifyUiConfig
import com.solvenia.vv.R
import com.solvenia.vv.service.PhoneAuthService
import com.solvenia.vv.ui.auth.LoginActivity

class OneClickInitCoroutine(
    private val activity: LoginActivity,
    private val timeoutTask: Runnable,
) {
    fun start() {
        val value = activity.configManager
        activity.phoneAuthService = PhoneAuthService(activity, value)
        activity.phoneAuthService.initQuickLogin()
        activity.quickLogin = activity.phoneAuthService.quickLogin
        if (activity.quickLogin == null) {
            Log.e("QuickNote", "[LoginActivity] SDK初始化失败，直接显示验证码登录")
            // The fallback runs now, so the pending timeout task is removed to stop it firing
            // later; timeoutEnabled is then set to true.
            activity.mainHandler.removeCallbacks(timeoutTask)
            activity.timeoutEnabled = true
            activity.binding.rootLayout.visibility = View.GONE
            activity.navigateToCodeLogin()
            return
        }
        // With no current config, autoAgree defaults to false and the WeChat button defaults to
        // visible.
        val features = value.getCurrentConfig()?.features
        val autoAgree = features?.oneClickLoginAutoAgree ?: false
        activity.wechatLoginStarted = autoAgree
        val oauthView = LayoutInflater.from(activity).inflate(R.layout.view_oauth, null)
        val oauthParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            // LayoutParams margins are in pixels, so this 208 offset does not scale with screen
            // density.
            bottomMargin = 208
        }
        oauthView.layoutParams = oauthParams
        // The two LoginClickListener kinds, 0 and 1, tell the "other number" click apart from the
        // WeChat click.
        oauthView.findViewById<TextView>(R.id.tvOtherNumber)?.setOnClickListener(LoginClickListener(activity, 0))
        oauthView.findViewById<MaterialButton>(R.id.btnWechat)?.let { wechatButton ->
            if (features?.oneClickLoginWechatVisible ?: true) {
                wechatButton.visibility = View.VISIBLE
                wechatButton.setOnClickListener(LoginClickListener(activity, 1))
            } else {
                // INVISIBLE keeps the button's space so the layout does not shift
                wechatButton.visibility = View.INVISIBLE
            }
        }
        val agreementView = LayoutInflater.from(activity).inflate(R.layout.view_custom_agreements, null)
        val agreementParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            bottomMargin = 2
        }
        agreementView.layoutParams = agreementParams
        val urls = value.getUrls()
        // takeIf rejects blank values too, so a whitespace-only URL from the config also falls
        // back to the built-in address.
        val privacyUrl = urls?.privacyPolicy?.takeIf { it.isNotBlank() } ?: "https://legal.example/api/static/payment/privacy_vv.html"
        val userAgreementUrl = urls?.userAgreement?.takeIf { it.isNotBlank() } ?: "https://legal.example/api/static/payment/user_agreement_vv.html"
        agreementView.findViewById<TextView>(R.id.tvPrivacyPolicy)?.setOnClickListener(AgreementLinkClickListener(privacyUrl, activity, 0))
        agreementView.findViewById<TextView>(R.id.tvUserAgreement)?.setOnClickListener(AgreementLinkClickListener(userAgreementUrl, activity, 1))
        // setPrivacyState(autoAgree) sets the initial checkbox state, and both custom views are
        // added as relative views over the SDK page.
        activity.quickLogin?.setUnifyUiConfig(
            UnifyUiConfig.Builder()
                .setStatusBarColor(Color.parseColor("#ffffff"))
                .setStatusBarDarkColor(true)
                .setLogoIconDrawable(ContextCompat.getDrawable(activity, R.mipmap.splash_logo_round))
                .setLogoWidth(120).setLogoHeight(120).setLogoTopYOffset(80)
                .setMaskNumberColor(Color.BLACK).setMaskNumberSize(20).setMaskNumberTopYOffset(220)
                .setSloganSize(13).setSloganColor(Color.parseColor("#9A9A9A")).setSloganTopYOffset(260)
                .setLoginBtnText("一键登录").setLoginBtnTextColor(Color.WHITE).setLoginBtnTextSize(16)
                .setLoginBtnWidth(310).setLoginBtnHeight(56).setLoginBtnBottomYOffset(350)
                .setPrivacyTextStart("登录即表示已阅读并同意")
                .setProtocolText("").setProtocol2Text("").setPrivacyTextEnd("")
                .setPrivacyTextColor(Color.parseColor("#999999")).setPrivacySize(12)
                .setPrivacyBottomYOffset(30).setPrivacyMarginLeft(20).setPrivacyMarginRight(20)
                .setPrivacyState(autoAgree).setHidePrivacyCheckBox(false)
                .setClickEventListener { text, type, _ ->
                    if (text == "phone_login") {
                        // The returned state drives the three outcomes below: a request already
                        // running, a click that cannot proceed, or a click that may start logging.
                        val state = activity.handlePrivacyCheck(true, "phone_login", type)
                        if (state.isLogging) {
                            // A login request is already running; skip the duplicate
                        } else if (!state.canProceed) {
                            // When canProceed is false but blocked is also false, the click is
                            // dropped silently, with no toast.
                            if (state.blocked) {
                                Toast.makeText(activity, "请勾选同意《用户协议》与《隐私政策》", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // Marking isLogging here means a repeated tap on the login button
                            // takes the isLogging branch above and is skipped.
                            activity.isLogging = true
                        }
                    } else {
                        // Every other SDK click, such as a checkbox change, is reported with false
                        // and its returned state is ignored.
                        activity.handlePrivacyCheck(false, text, type)
                    }
                }
                .setLoginListener(LoginPrivacyListener(activity, 0))
                .addCustomView(oauthView, "relative", 0, null)
                .addCustomView(agreementView, "relative", 0, null)
                .build(activity)
        )
        // The UI config is set first; the timeout is 5000 ms, after which the prefetch result goes
        // to QuickLoginListener.
        activity.quickLogin?.setPrefetchNumberTimeout(5000)
        activity.quickLogin?.prefetchMobileNumber(QuickLoginListener(activity))
    }

}
