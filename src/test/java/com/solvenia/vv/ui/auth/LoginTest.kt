package com.solvenia.vv.ui.auth

import android.view.View
import app.auth.coroutine.logoutFlow
import app.config.ConfigManager
import app.voice.AuthTokenStore
import app.voice.TranscriptionManager
import app.voice.UserInfoCache
import com.netease.nis.quicklogin.QuickLogin
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Log in by SMS code and by one-tap (NetEase stand-in) from the login screen, and log out. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = KoinJavaComponent.get<AuthTokenStore>(AuthTokenStore::class.java)

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.pastConsent()
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun waitFor(cond: () -> Boolean) = TestApp.waitUntil(cond)

    private fun token() = store.prefs.getString("access_token", null)

    private fun oneTapLogin(): LoginActivity {
        runBlocking { KoinJavaComponent.get<ConfigManager>(ConfigManager::class.java).fetchRemote(true) }
        QuickLogin.simNumber = "13700002222"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue).performClick()
        waitFor { token() != null }
        return login
    }

    @Test
    fun smsCodeLogsInAndAWrongCodeIsRefused() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // No one-tap config yet: the screen goes to SMS login
        val next = shadowOf(login).nextStartedActivity
        val code = Robolectric.buildActivity(CodeLoginActivity::class.java, next).setup().get()
        code.binding.etAccount.setText("13900001111")
        code.binding.btnGetCode.performClick()
        waitFor { StubServer.codes["13900001111"] != null }
        val right = StubServer.codes["13900001111"]!!
        code.binding.etCode.setText(if (right == "000000") "000001" else "000000")
        val toasts = ShadowToast.shownToastCount()
        // the agreement first: its continue ticks the box and logs in
        code.binding.btnLogin.performClick()
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(agreement.isShowing)
        agreement.findViewById<View>(R.id.btn_continue).performClick()
        assertTrue(code.binding.cbAgreement.isChecked)
        waitFor { ShadowToast.shownToastCount() > toasts }
        assertNull(token())
        assertFalse(code.binding.btnGetCode.isEnabled) // the refused login leaves the code countdown in force

        code.binding.etCode.setText(right)
        code.binding.btnLogin.performClick()
        waitFor { code.isFinishing }
        assertEquals(StubServer.users[1L]!!.get("id").asLong, StubServer.tokens[token()])
        assertEquals("用户1111", UserInfoCache.getInstance(app).loadUser()!!.nickname)
        assertEquals(MainActivity::class.java.name, shadowOf(code).nextStartedActivity.component!!.className)
    }

    @Test
    fun oneTapLogsInWithTheStandInToken() {
        val login = oneTapLogin()
        assertEquals("13700002222", StubServer.users[StubServer.tokens[token()]]!!.get("phoneNumber").asString)
        waitFor { login.isFinishing }
    }

    @Test
    fun logoutReportsAbnormalUsageAndClearsTheToken() {
        val login = oneTapLogin()
        val t = token()
        login.viewModel.localCache.prefs.edit().putLong("abnormal_voice_used", 120L).commit()
        assertTrue(runBlocking { login.viewModel.logoutFlow() })
        assertNull(token())
        assertFalse(store.isLoggedIn())
        assertFalse(StubServer.tokens.containsKey(t))
        assertEquals(120L, StubServer.usage["u:1"]!!.get("voiceUsed").asLong)
    }

    @Test
    fun logoutSyncsAnAbnormallyStoppedRecordingWithItsTranscript() {
        val login = oneTapLogin()
        waitFor { login.isFinishing }
        runBlocking(kotlinx.coroutines.Dispatchers.IO) { TranscriptionManager.getInstance(app).noteDao.insert(com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity(noteId = "n-abnormal", title = "录音", scenario = "通用录音",
            transcriptionJson = "[{\"speakerId\":\"Guest-1\",\"speakerName\":\"发言人1\",\"text\":\"停止前的话\",\"startTime\":0}]")) }
        login.viewModel.localCache.prefs.edit().putLong("abnormal_voice_used", 120L).commit()
        assertTrue(runBlocking { login.viewModel.logoutFlow() })
        assertNull(token())
        assertEquals("停止前的话", StubServer.transcripts["n-abnormal"]!![0].get("text").asString)
        assertEquals(120L, StubServer.usage["u:1"]!!.get("voiceUsed").asLong)
    }

    @Test
    fun weChatLogsInWithTheCodeWeChatHandsBack() {
        runBlocking { KoinJavaComponent.get<ConfigManager>(ConfigManager::class.java).fetchRemote(true) }
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        waitFor { QuickLogin.getInstance().uiConfig != null }
        // the WeChat button on the one-tap page, then the agreement, asked once
        val weChat = QuickLogin.getInstance().uiConfig.customViews.first().findViewById<View>(R.id.btnWechat)
        weChat.performClick()
        val agreement = ShadowDialog.getLatestDialog()
        agreement.findViewById<View>(R.id.btn_continue).performClick()
        assertTrue(ShadowToast.showedToast("请先安装微信"))
        weChat.performClick()
        assertTrue(ShadowDialog.getLatestDialog() === agreement && !agreement.isShowing)

        // WeChat hands its answer to the entry screen
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onResp(SendAuth.Resp().apply { errCode = 0; transaction = "login"; code = "c7" })
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(entry).nextStartedActivity).setup().get()
        waitFor { token() != null }
        assertEquals("wxc7", StubServer.users[StubServer.tokens[token()]]!!.get("phoneNumber").asString)
        waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
