package com.solvenia.vv.ui

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.config.ConfigManager
import com.solvenia.vv.TestApp
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.R
import stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog

/** The app's start as Android runs it: consent dialog, onboarding, home screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestApp.start()
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun consentButton(id: Int): View {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("服务协议和隐私政策", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        return dialog.findViewById<View>(id).also { it.tag = controller.get() }
    }

    private fun assertHome(activity: MainActivity) {
        idle()
        assertTrue(activity.created)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recent_content_container).visibility)
        assertEquals(R.id.nav_home, activity.binding.bottomNavigation.selectedItemId)
    }

    @Test
    fun firstStartShowsConsentDialog() {
        consentButton(R.id.btn_confirm)
        assertEquals(false, app.getSharedPreferences("privacy_consent_prefs", Context.MODE_PRIVATE).getBoolean("has_consent", false))
    }

    @Test
    fun acceptLeadsThroughOnboardingToHome() {
        val button = consentButton(R.id.btn_confirm)
        val main = button.tag as MainActivity
        button.performClick()
        idle()
        assertTrue(app.getSharedPreferences("privacy_consent_prefs", Context.MODE_PRIVATE).getBoolean("has_consent", false))
        // The config fetch runs on Dispatchers.IO
        val config = KoinJavaComponent.get<ConfigManager>(ConfigManager::class.java)
        val deadline = System.currentTimeMillis() + 5000
        while (config.cachedConfig == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertNotNull(config.cachedConfig)
        val onboardingIntent = shadowOf(main).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, onboardingIntent.component!!.className)
        assertTrue(main.isFinishing)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
        val next = onboarding.findViewById<TextView>(R.id.btnOnboardingNext)
        repeat(onboarding.images.lastIndex) { next.performClick() }
        assertEquals(onboarding.images.lastIndex, onboarding.currentPage)
        assertEquals(onboarding.getString(R.string.onboarding_enter), next.text.toString())
        assertEquals(null, shadowOf(onboarding).nextStartedActivity)
        next.performClick()
        val homeIntent = shadowOf(onboarding).nextStartedActivity
        assertEquals(MainActivity::class.java.name, homeIntent.component!!.className)
        assertHome(Robolectric.buildActivity(MainActivity::class.java, homeIntent).setup().get())
        TestApp.settle()
        assertTrue(!ShadowToast.showedToast("请重新登录后使用")) // a guest's start asks nothing that needs a login
    }

    @Test
    fun refuseClosesTheApp() {
        val button = consentButton(R.id.btn_cancel)
        button.performClick()
        assertTrue((button.tag as MainActivity).isFinishing)
    }

    @Test
    fun secondStartGoesStraightHome() {
        TestApp.pastConsent()
        assertHome(Robolectric.buildActivity(MainActivity::class.java).setup().get())
    }

    @Test
    fun startOffersTheServersNewerReleaseAsAForcedUpdate() {
        TestApp.pastConsent()
        // 1.0.10 is above the app's 1.0.6 part by part (not as text)
        StubServer.releases["QUICKNOTE_VV"] = com.google.gson.JsonParser.parseString(
            "{latestVersion:'1.0.10',forceUpdate:true,apkDownloadUrl:'http://localhost/vv.apk'}").asJsonObject
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = TestApp.waitFor { ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog }!!
        assertEquals(false, shadowOf(dialog).isCancelable)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("http://localhost/vv.apk", shadowOf(main).nextStartedActivity.dataString)
        assertTrue(dialog.isShowing) // the update is forced: the tap doesn't let the user into the app
    }

    /** A recording cut off (its usage counted, its note pending): the next start reports both, then offers the recovery dialog. */
    private fun startAfterCutOffRecording(): android.app.Dialog {
        TestApp.pastConsent()
        val user = StubServer.tokens[TestApp.signIn("13800000031")]
        val quotaPrefs = app.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE)
        quotaPrefs.edit().putLong("abnormal_voice_used", 120L).commit()
        Thread { QuickNoteDatabase.getDatabase(app).localVoiceNoteDao().insert(LocalVoiceNoteEntity(noteId = "n1", title = "", scenario = "会议",
            transcriptionJson = "[{\"speakerId\":\"Guest-1\",\"speakerName\":\"发言人1\",\"text\":\"中断前的话\",\"startTime\":0}]")) }.apply { start(); join() }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = TestApp.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.btn_confirm) != null } }!!
        assertEquals(120L, StubServer.usage["u:$user"]!!.get("voiceUsed").asLong)
        assertEquals("中断前的话", StubServer.transcripts["n1"]!![0].get("text").asString)
        assertEquals(0L, quotaPrefs.getLong("abnormal_voice_used", -1L))
        Thread.sleep(3000) // the recovery state loads on Dispatchers.IO (one query; generous for a loaded machine)
        return dialog
    }

    @Test
    fun abnormalUsageWithoutANoteIsReportedAtTheNextStart() {
        TestApp.pastConsent()
        val user = StubServer.tokens[TestApp.signIn("13800000032")]
        val quotaPrefs = app.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE)
        quotaPrefs.edit().putLong("abnormal_voice_used", 90L).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNotNull(TestApp.waitFor { true.takeIf { quotaPrefs.getLong("abnormal_voice_used", -1L) == 0L } })
        assertEquals(90L, StubServer.usage["u:$user"]!!.get("voiceUsed").asLong)
    }

    private val continueFlagGone get() = !app.getSharedPreferences("transcription_manager", Context.MODE_PRIVATE).contains("show_continue_dialog")

    @Test
    fun abnormalRecordingIsReportedAtTheNextStartAndTheRecoveryEnds() {
        startAfterCutOffRecording().findViewById<View>(R.id.btn_confirm).performClick()
        assertNotNull(TestApp.waitFor { true.takeIf { continueFlagGone } })
    }

    @Test
    fun abnormalRecordingGivenUpIsNotOfferedAgain() {
        startAfterCutOffRecording().findViewById<View>(R.id.btn_cancel).performClick()
        assertNotNull(TestApp.waitFor { true.takeIf { continueFlagGone } })
    }

    @Test
    fun abnormalRecordingRecoveryOpensItsResult() {
        TestApp.pastConsent()
        app.getSharedPreferences("transcription_manager", Context.MODE_PRIVATE).edit().putBoolean("show_continue_dialog", true).commit()
        Thread { QuickNoteDatabase.getDatabase(app).localVoiceNoteDao()
            .insert(LocalVoiceNoteEntity(noteId = "n1", title = "", scenario = "会议")) }.apply { start(); join() }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Thread.sleep(3000) // the recovery state loads on Dispatchers.IO (one query; generous for a loaded machine)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.solvenia.vv.ui.voice.RecordingFileResultActivity", intent.component!!.className)
        assertEquals("n1", intent.getStringExtra("note_id"))
        assertEquals("会议", intent.getStringExtra("title"))
    }
}
