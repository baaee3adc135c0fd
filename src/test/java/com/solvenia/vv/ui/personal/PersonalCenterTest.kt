package com.solvenia.vv.ui.personal

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.config.ConfigManager
import app.personal.PersonalDialogClickListener
import app.voice.AuthTokenStore
import com.google.gson.JsonObject
import com.netease.nis.quicklogin.QuickLogin
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.about.AboutActivity
import com.solvenia.vv.ui.feedback.FeedbackActivity
import com.solvenia.vv.ui.report.ReportActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import stubserver.StubServer
import com.solvenia.vv.QuickNoteApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.solvenia.vv.ui.privacy.PrivacySettingsActivity
import com.solvenia.vv.ui.quota.BraleRixActivity
import com.solvenia.vv.ui.sync.SyncSettingsActivity
import com.solvenia.vv.ui.web.WebViewActivity

/** The Me tab and its settings, reached from MainActivity's bottom navigation after a one-tap login. */
@RunWith(RobolectricTestRunner::class)
class PersonalCenterTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.pastConsent()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun waitFor(cond: () -> Boolean) = TestApp.waitUntil(cond)

    /** Logs in by one-tap, then opens the Me tab. */
    private fun openMeTab(): PersonalCenterFragment {
        runBlocking { KoinJavaComponent.get<ConfigManager>(ConfigManager::class.java).fetchRemote(true) }
        QuickLogin.simNumber = "13700002222"
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue).performClick()
        waitFor { KoinJavaComponent.get<AuthTokenStore>(AuthTokenStore::class.java).isLoggedIn() }
        val activity = main.get()
        activity.binding.bottomNavigation.selectedItemId = R.id.nav_profile
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PersonalCenterFragment
    }

    @Test
    fun meTabShowsTheNicknameAndQuotaFromTheServer() {
        StubServer.usage["u:1"] = JsonObject().apply { addProperty("periodStart", System.currentTimeMillis()); addProperty("voiceUsed", 600) }
        val me = openMeTab()
        waitFor { me.binding!!.tvNickname.text.toString() == "用户2222" }
        // 600 s of the server's 60 minutes used
        waitFor { me.binding!!.tvQuota.text.toString() == "录音 50/60 分钟 · 文档 2/2" }
        // back on the tab (as after a purchase) the quota is read again
        StubServer.usage["u:1"]!!.addProperty("voiceUsed", 1200)
        main.pause().resume()
        waitFor { me.binding!!.tvQuota.text.toString() == "录音 40/60 分钟 · 文档 2/2" }
    }

    @Test
    fun feedbackReachesTheServer() {
        openMeTab()
        val fb = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        fb.binding.etFeedback.setText("   ")
        fb.binding.btnSubmit.performClick()
        assertTrue(StubServer.feedback.isEmpty())
        fb.binding.etFeedback.setText("导出 Word 时希望保留说话人")
        fb.binding.btnSubmit.performClick()
        waitFor { fb.isFinishing }
        assertEquals("导出 Word 时希望保留说话人", StubServer.feedback.single().get("content").asString)
        assertEquals(1L, StubServer.feedback.single().get("userId").asLong)
    }

    @Test
    fun deleteAccountRemovesTheUserAndGoesToLogin() {
        val me = openMeTab()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().apply { shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        val confirm = AlertDialog.Builder(me.requireContext()).create()
        PersonalDialogClickListener(confirm, me, 1).onClick(null)
        waitFor { StubServer.users.isEmpty() }
        waitFor { ShadowToast.showedToast("账号已注销") }
        assertTrue(generateSequence { shadowOf(main.get()).nextStartedActivity }.any { it.component?.className == LoginActivity::class.java.name })
    }

    @Test
    fun reportNeedsAValidContactAndReachesTheServer() {
        openMeTab()
        val report = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        report.binding.btnProblemType3.performClick()
        report.binding.etDescription.setText("冒充客服的广告")
        report.binding.etContact.setText("12345")
        report.binding.btnSubmit.performClick()
        assertTrue(ShadowToast.showedToast("请输入有效的手机号或邮箱"))
        report.binding.etContact.setText("13700002222")
        report.binding.btnSubmit.performClick()
        waitFor { report.isFinishing }
        assertEquals("骚扰广告", StubServer.reports.single().get("problemType").asString)
        assertEquals("13700002222", StubServer.reports.single().get("contactInfo").asString)
    }

    @Test
    fun aboutShowsTheVersionAndMailsTheContact() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("版本：1.0.6", about.findViewById<android.widget.TextView>(R.id.tv_version).text.toString())
        about.findViewById<View>(R.id.tv_contact_email).performClick()
        val chooser = shadowOf(about).nextStartedActivity
        assertEquals("mailto:feedback@mail.example", (chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT))!!.data.toString())
    }

    /** Taps the Me tab's row with this text and returns the screen it starts. */
    private fun tapRow(me: PersonalCenterFragment, text: String): Intent? {
        val rows = me.binding!!.menuContainer
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it as? TextView)?.text == text }.performClick()
        return shadowOf(main.get()).nextStartedActivity
    }

    @Test
    fun quotaLogShowsTheServersEntries() {
        StubServer.addQuotaLog(1, "VOICE_RECORDING", 150, null, "CONSUME", "会议录音")
        StubServer.addQuotaLog(1, "DOCUMENT_ANALYSIS", null, 2, "ALLOCATE", "购买会员")
        val log = Robolectric.buildActivity(BraleRixActivity::class.java, tapRow(openMeTab(), "配额明细")).setup().get()
        val rv = log.findViewById<RecyclerView>(R.id.rv_quota_logs)
        waitFor { rv.adapter!!.itemCount == 2 }
        rv.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        val row = { i: Int, id: Int -> rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString() }
        assertEquals("+2份" to "购买会员", row(0, R.id.tv_quantity) to row(0, R.id.tv_remark))
        assertEquals("-2分钟" to "会议录音", row(1, R.id.tv_quantity) to row(1, R.id.tv_remark))
    }

    @Test
    fun syncSettingToggledIsSentToTheServer() {
        val me = openMeTab()
        StubServer.users[1L]!!.apply { addProperty("memberType", "PROFESSIONAL"); addProperty("memberExpireTime", java.time.LocalDateTime.now().plusDays(30).withNano(0).toString()) }
        val sync = Robolectric.buildActivity(SyncSettingsActivity::class.java, tapRow(me, "数据同步")).setup().get()
        val doc = sync.findViewById<SwitchMaterial>(R.id.switch_sync_document_files)
        waitFor { sync.findViewById<View>(R.id.loading_overlay).visibility == View.GONE && doc.isEnabled }
        doc.isChecked = true
        waitFor { StubServer.users[1L]!!.get("syncDocumentFiles")?.asBoolean == true }
        assertEquals(false, StubServer.users[1L]!!.get("syncRecordingFiles").asBoolean)
        // a change the server refuses puts the switch back
        StubServer.kicked.add(KoinJavaComponent.get<AuthTokenStore>(AuthTokenStore::class.java).getToken()!!)
        doc.isChecked = false
        waitFor { sync.findViewById<View>(R.id.loading_overlay).visibility == View.GONE }
        assertTrue(doc.isChecked && StubServer.users[1L]!!.get("syncDocumentFiles").asBoolean)
    }

    @Test
    fun logoutRowReportsAbnormalUsageAndGoesToLogin() {
        val me = openMeTab()
        val t = KoinJavaComponent.get<AuthTokenStore>(AuthTokenStore::class.java).getToken()
        me.quotaManager.prefs.edit().putLong("abnormal_voice_used", 120L).commit()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().apply { shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        tapRow(me, "退出登录")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue).performClick()
        waitFor { !StubServer.tokens.containsKey(t) }
        waitFor { !KoinJavaComponent.get<AuthTokenStore>(AuthTokenStore::class.java).isLoggedIn() }
        assertEquals(120L, StubServer.usage["u:1"]!!.get("voiceUsed").asLong)
        val started = mutableListOf<String?>()
        waitFor { started.addAll(generateSequence { shadowOf(main.get()).nextStartedActivity }.map { it.component?.className }); LoginActivity::class.java.name in started }
        // back out of login, home, then Me again: the logout was acted on once
        main.get().showHomeContent()
        main.get().binding.bottomNavigation.selectedItemId = R.id.nav_profile
        TestApp.settle()
        assertTrue(generateSequence { shadowOf(main.get()).nextStartedActivity }.none { it.component?.className == LoginActivity::class.java.name })
    }

    @Test
    fun shareRowHandsWeChatTheAppsPage() {
        val me = openMeTab()
        val sent = mutableListOf<SendMessageToWX.Req>()
        QuickNoteApplication.wxApi = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, m, a ->
            when (m.name) { "isWXAppInstalled" -> true; "sendReq" -> sent.add(a[0] as SendMessageToWX.Req); else -> null }
        } as IWXAPI
        tapRow(me, "分享应用")
        val choose = ShadowDialog.getLatestDialog() as AlertDialog
        choose.listView.performItemClick(null, 0, 0)
        QuickNoteApplication.wxApi = null
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.single().scene)
        assertTrue((sent.single().message.mediaObject as WXWebpageObject).webpageUrl.startsWith("http"))
    }

    @Test
    fun privacyRowOpensThePolicy() {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard") // the storage row asks isExternalStorageManager
        val privacy = Robolectric.buildActivity(PrivacySettingsActivity::class.java, tapRow(openMeTab(), "隐私设置")).setup().get()
        privacy.findViewById<View>(R.id.layout_privacy_agreement).performClick()
        val web = shadowOf(privacy).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name to "隐私协议", web.component!!.className to web.getStringExtra("title"))
        assertTrue(web.getStringExtra("url")!!.startsWith("http"))
    }

    @Test
    fun avatarIsUploadedAndAPictureThatCantBeReadIsReported() {
        val me = openMeTab()
        fun pick(file: java.io.File) {
            me.binding!!.ivAvatar.performClick()
            val picker = shadowOf(main.get()).nextStartedActivityForResult
            shadowOf(main.get()).receiveResult(picker.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file)))
        }
        pick(java.io.File(main.get().cacheDir, "missing.jpg"))
        waitFor { ShadowToast.showedToast("头像上传失败: 图片读取失败") }
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        // the avatar takes the next pick
        pick(java.io.File(main.get().cacheDir, "me.jpg").apply { writeText("jpeg") })
        waitFor { ShadowToast.showedToast("头像上传成功") }
    }
}
