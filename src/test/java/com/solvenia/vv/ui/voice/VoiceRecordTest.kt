package com.solvenia.vv.ui.voice

import android.content.Context
import android.os.Looper
import android.widget.TextView
import app.voice.AuthTokenStore
import app.voice.TranscriptionManager
import com.solvenia.vv.R
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Live recording from home: the recording / text-to-speech tabs, then the recording tab's start. */
@RunWith(RobolectricTestRunner::class)
class VoiceRecordTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty("quicknote.api.base_url", "http://127.0.0.1:${StubServer.start(0)}/api/")
        for (c in listOf(TranscriptionManager::class.java, QuickNoteDatabase::class.java))
            c.declaredFields.first { it.name == "instance" || it.name == "INSTANCE" }.apply { isAccessible = true }.set(null, null)
        app.getSharedPreferences("privacy_consent_prefs", Context.MODE_PRIVATE).edit().putBoolean("has_consent", true).commit()
        app.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE).edit().putBoolean("shown", true).commit()
        AuthTokenStore.getInstance(app).saveTokens(StubServer.login("13800000011"), null)
    }

    @After
    fun tearDown() {
        System.clearProperty("quicknote.api.base_url")
        StubServer.stop()
        stopKoin()
        AuthTokenStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun <T> waitFor(get: () -> T?): T? {
        val end = System.currentTimeMillis() + 10_000
        var v = get()
        while (v == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); v = get() }
        return v
    }

    @Test
    fun homeOpensTheTabsAndTheRecordingTabStartsTheLiveScreen() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.binding.ivHomeCardTts.performClick()
        val toTabs = shadowOf(home).nextStartedActivity
        assertEquals(VoiceRecordActivity::class.java.name, toTabs.component!!.className)
        val tabs = Robolectric.buildActivity(VoiceRecordActivity::class.java, toTabs).setup().get()
        assertEquals(1, tabs.binding.tabLayout.selectedTabPosition)
        tabs.binding.tabLayout.getTabAt(0)!!.select()
        val voice = waitFor { tabs.voiceNoteFragment?.view }!!
        assertTrue(waitFor { voice.findViewById<TextView>(R.id.tv_quota_recording).text.takeIf { it.startsWith("本月剩余") } } != null)
        voice.findViewById<TextView>(R.id.btn_scenario_meeting).performClick()
        voice.findViewById<android.view.View>(R.id.fab_record).performClick()
        val toLive = shadowOf(tabs).nextStartedActivity
        assertEquals(VoiceRecordLiveActivity::class.java.name, toLive.component!!.className)
        assertEquals("会议记录", toLive.getStringExtra("scenario"))
    }
}
