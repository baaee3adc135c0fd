package com.solvenia.vv.ui.voice

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.config.ConfigManager
import app.voice.QuotaManager
import app.voice.TranscriptionManager
import app.voice.syncQuotaCoroutine
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
import com.solvenia.vv.ui.MainActivity
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Live recording from home: the tabs, the recording tab's start, live text from the microphone, stop, save, upload, result. */
@RunWith(RobolectricTestRunner::class)
class VoiceRecordTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var token: String

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.pastConsent()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        token = TestApp.signIn("13800000011")
        kotlinx.coroutines.runBlocking { ConfigManager.getInstance(app).fetchRemote(true) }
    }

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
        TestApp.stop()
    }

    private fun <T> waitFor(get: () -> T?) = TestApp.waitFor(step = Duration.ofMillis(100), get = get)

    /** The microphone hears [speech] once (its UTF-8 bytes), then silence. */
    private fun speak(speech: String) {
        val bytes = speech.toByteArray()
        var said = false
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                java.util.Arrays.fill(data, offset, offset + size, 0)
                if (!said) { said = true; System.arraycopy(bytes, 0, data, offset, bytes.size) }
                return size
            }
        })
    }

    /** Home's text-to-speech card, the recording tab, a scenario and the record button: the live screen's start. */
    private fun startFromHome(): Intent? {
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
        return waitFor { shadowOf(tabs).nextStartedActivity }
    }

    @Test
    fun liveRecordingIsTranscribedSavedUploadedAndOpened() {
        speak("大家好今天开会")
        val toLive = startFromHome()!!
        assertEquals(VoiceRecordLiveActivity::class.java.name, toLive.component!!.className)
        assertEquals("会议记录", toLive.getStringExtra("scenario"))
        // the microphone permission the screen asks for is one the app declares (a device refuses others unasked)
        assertTrue(android.Manifest.permission.RECORD_AUDIO in app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val live = Robolectric.buildActivity(VoiceRecordLiveActivity::class.java, toLive).setup().get()
        assertTrue(waitFor { live.viewModel.transcript.value?.takeIf { it.isNotEmpty() } } != null)
        assertEquals("大家好今天开会", live.viewModel.transcript.value!![0].text)
        val noteId = TranscriptionManager.getInstance(app).getCurrentNoteId()!!
        // what the recorder wrote
        File(File(live.getExternalFilesDir(null), "recordings"), "realtime_recording_$noteId.m4a").writeText("m4a audio")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        Thread.sleep(1000) // the segment times are the wall clock's seconds
        live.binding.btnStop.performClick()
        val toResult = waitFor { shadowOf(live).nextStartedActivity }!!
        assertEquals(RecordingFileResultActivity::class.java.name, toResult.component!!.className)
        assertEquals(noteId, toResult.getStringExtra("note_id"))
        assertNull(toResult.getStringExtra("syncStatus"))
        assertTrue(live.isFinishing) // the live screen closes behind its result
        assertTrue(StubServer.ossObjects.values.contains("m4a audio"))
        assertEquals("大家好今天开会", StubServer.transcripts[noteId]!![0].get("text").asString)
        // the saved segment lasts from its start to the stop, a second or more later
        val saved = kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) { TranscriptionManager.getInstance(app).noteDao.getNoteByNoteId(noteId)!!.transcriptionJson }
        com.google.gson.JsonParser.parseString(saved).asJsonArray[0].asJsonObject.let { assertTrue(it.toString(), it["endTime"].asLong > it["startTime"].asLong) }
        assertEquals(60L, StubServer.usage["u:" + StubServer.tokens[token]]!!.get("voiceUsed").asLong)
        val result = Robolectric.buildActivity(RecordingFileResultActivity::class.java, toResult).setup().get()
        assertTrue(waitFor { result.binding.rvTranscription.adapter?.takeIf { it.itemCount == 1 } } != null)
        // an edit after the save reaches that segment on the server
        result.binding.rvTranscription.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }.findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<android.view.View>(R.id.tvText).performClick()
        ShadowDialog.getLatestDialog().apply { findViewById<android.widget.EditText>(R.id.edit_content).setText("大家好明天开会"); findViewById<android.view.View>(R.id.btn_save).performClick() }
        assertTrue(waitFor { StubServer.transcripts[noteId]!![0].get("text").asString.takeIf { it == "大家好明天开会" } } != null)
        // reopened from home, it is the live recording's result again
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { home.noteAdapter.currentList.firstOrNull() }
        home.binding.rvNotes.apply { measure(0, 0); layout(0, 0, 1080, 4000) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("REALTIME", waitFor { shadowOf(home).nextStartedActivity }!!.getStringExtra("recordingType"))
    }

    @Test
    fun homeVoiceCardOpensTheLiveScreen() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.binding.ivHomeCardVoice.performClick()
        val toLive = waitFor { shadowOf(home).nextStartedActivity }!!
        assertEquals(VoiceRecordLiveActivity::class.java.name, toLive.component!!.className)
        assertEquals("通用录音", toLive.getStringExtra("scenario"))
    }

    @Test
    fun lowQuotaWarningOffersMoreQuota() {
        app.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE).edit().putLong("voice_used", 1200L).commit() // 40 of 60 minutes left
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.binding.ivHomeCardVoice.performClick()
        val warning = waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<android.view.View>(R.id.btn_add_quota) != null } }!!
        warning.findViewById<android.view.View>(R.id.btn_add_quota).performClick()
        assertEquals(com.solvenia.vv.ui.membership.MembershipActivity::class.java.name, waitFor { shadowOf(home).nextStartedActivity?.component }!!.className)
    }

    @Test
    fun homeVoiceCardAsksForTheMicrophoneThenOpensTheLiveScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // a reminder set just before (calendar allowed) leaves no to-do pending to take the microphone's answer
        home.todoGroupAdapter.onAddClick!!(com.solvenia.vv.data.local.entity.TodoEntity(id = "7", content = "发邮件"))
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        TestApp.settle()
        home.binding.ivHomeCardVoice.performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        TestApp.settle()
        val asked = shadowOf(home).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        assertEquals(VoiceRecordLiveActivity::class.java.name, waitFor { shadowOf(home).nextStartedActivity?.component }!!.className)
    }

    @Test
    fun recordingTabWithNoScenarioGoesThroughTheSelector() {
        val tabs = Robolectric.buildActivity(VoiceRecordActivity::class.java).setup().get()
        val toSelector = shadowOf(tabs).nextStartedActivity
        assertEquals(ScenarioSelectorActivity::class.java.name, toSelector.component!!.className)
        val selector = Robolectric.buildActivity(ScenarioSelectorActivity::class.java, toSelector).setup().get()
        ((selector.findViewById<android.view.ViewGroup>(android.R.id.content)).getChildAt(0) as android.view.ViewGroup).getChildAt(0).performClick()
        val toTabs = shadowOf(selector).nextStartedActivity
        assertEquals("会议记录", toTabs.getStringExtra("selected_scenario"))
    }

    @Test
    fun recordingFromTheRecordingTabOpensItNextTime() {
        // the text-to-speech tab was used last
        app.getSharedPreferences("voice_record_prefs", Context.MODE_PRIVATE).edit().putInt("last_selected_tab", 1).commit()
        val tabs = Robolectric.buildActivity(VoiceRecordActivity::class.java,
            Intent(app, VoiceRecordActivity::class.java).putExtra("selected_scenario", "会议记录").putExtra("selected_tab", 0)).setup().get()
        waitFor { tabs.voiceNoteFragment?.view }!!.findViewById<android.view.View>(R.id.fab_record).performClick()
        val next = Robolectric.buildActivity(VoiceRecordActivity::class.java).setup().get()
        assertEquals(ScenarioSelectorActivity::class.java.name, shadowOf(next).nextStartedActivity.component!!.className)
    }

    @Test
    fun recordingIsRefusedWithoutAMinuteOfQuota() {
        app.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE).edit().putLong("voice_used", 3590L).commit()
        assertNull(startFromHome())
        assertTrue(ShadowToast.showedToast("配额不足，无法开始录音"))
        // the live screen refuses it too; its 继续 tries the start again, not listening without one
        val live = liveScreen().setup().get()
        TestApp.settle()
        live.binding.btnPause.performClick()
        TestApp.settle()
        assertTrue(!live.isRecording && live.viewModel.listening.value != true)
    }

    /** Realtime checks on, each batch of [threshold] characters checked while recording, and a risk word set. */
    private fun riskChecksOn(threshold: Int) {
        StubServer.config.getAsJsonObject("contentSecurity").apply { addProperty("realtimeVoiceCheckEnabled", true); addProperty("realtimeVoiceThresholdChars", threshold) }
        StubServer.riskWords.add("炸药")
        kotlinx.coroutines.runBlocking { ConfigManager.getInstance(app).fetchRemote(true) }
    }

    @Test
    fun riskyContentIsWipedAndReportedWhenTheRecordingStops() {
        riskChecksOn(1900)
        val live = startLive("我们讨论炸药配方").get()
        live.binding.btnStop.performClick()
        assertEquals("当前内容存在风险", waitFor { live.viewModel.warning.value })
        assertEquals("我们讨论炸药配方", waitFor { StubServer.audits.firstOrNull() }!!.get("resourceContent").asString)
        assertTrue(live.viewModel.transcript.value!!.isEmpty())
        assertTrue(StubServer.transcripts.isEmpty())
    }

    @Test
    fun riskyContentStopsTheRecordingWhileItRuns() {
        riskChecksOn(4)
        speak("我们讨论炸药配方")
        val live = liveScreen().setup().get() // its words are wiped as soon as the check answers
        assertEquals("当前内容存在风险", waitFor { live.viewModel.warning.value })
        assertEquals(false, live.viewModel.listening.value)
        assertEquals("我们讨论炸药配方", waitFor { StubServer.audits.firstOrNull() }!!.get("resourceContent").asString)
    }

    /** The live screen, asked to start recording. */
    private fun liveScreen() = Robolectric.buildActivity(VoiceRecordLiveActivity::class.java,
        Intent(app, VoiceRecordLiveActivity::class.java).putExtra("scenario", "通用录音").putExtra("is_recording", true))

    /** The live screen started recording while [speech] is said, once its first words are shown. */
    private fun startLive(speech: String = "大家好今天开会") = liveScreen().also {
        speak(speech)
        it.setup()
        assertTrue(waitFor { it.get().viewModel.transcript.value?.takeIf { t -> t.isNotEmpty() } } != null)
    }

    @Test
    fun leavingTheLiveScreenLetsTheMicrophoneGo() {
        val controller = startLive()
        val live = controller.get()
        assertNotNull(live.recorder)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(live.recorder)
        val reads = AtomicInteger()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int { reads.incrementAndGet(); return size }
        })
        Thread.sleep(500)
        val before = reads.get()
        Thread.sleep(500)
        assertEquals(before, reads.get()) // nothing listens any more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(121))
        assertTrue(!ShadowToast.showedToast("已达到最长录音时长，录音已自动停止")) // nor counts
    }

    @Test
    fun aRecordingWithNothingSaidIsCountedForTheDeviceAndItsCountersCleared() {
        val prefs = app.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE)
        val live = liveScreen().setup().get()
        TestApp.waitUntil { live.isRecording }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        live.binding.btnStop.performClick()
        assertTrue(waitFor { true.takeIf { live.isFinishing && prefs.getLong("normal_voice_used", -1) == 0L } } != null)
        val device = synchronized(StubServer::class.java) { StubServer.usage.filterKeys { it.startsWith("d:") }.values.single { it.has("voiceUsed") } }
        assertEquals(60L, device.get("voiceUsed").asLong) // 20 s, in whole minutes
    }

    @Test
    fun aSignedInSyncMovesTheDevicesCountToTheAccount() {
        val user = StubServer.tokens[token].toString()
        val quota = QuotaManager(app).apply { login(user) }
        val device = "d:" + quota.getDeviceId()
        synchronized(StubServer::class.java) { StubServer.usage[device] = com.google.gson.JsonObject().apply { addProperty("periodStart", System.currentTimeMillis()); addProperty("voiceUsed", 120L) } }
        assertTrue(kotlinx.coroutines.runBlocking { syncQuotaCoroutine(quota) } == true)
        assertEquals(120L, StubServer.usage["u:$user"]!!.get("voiceUsed").asLong)
        assertTrue(device !in StubServer.usage)
    }

    @Test
    fun lowQuotaHintOnTheLiveScreenCloses() {
        app.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE).edit().putLong("voice_used", 3000L).commit()
        val controller = startLive()
        val live = controller.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        TestApp.waitUntil { live.binding.hintLayout.visibility == android.view.View.VISIBLE }
        live.binding.btnCloseHint.performClick()
        assertEquals(android.view.View.GONE, live.binding.hintLayout.visibility)
        controller.pause().stop().destroy()
    }

    @Test
    fun aResumeTappedWhilePausingWaitsForThePause() {
        val live = startLive().get()
        live.binding.btnPause.performClick()
        live.binding.btnPause.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        speak("还在录吗")
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("已暂停", live.binding.recordingStatusView.text.toString())
        assertEquals(1, live.viewModel.transcript.value!!.size)
        assertTrue(live.binding.btnPause.isEnabled)
    }

    private fun liveWithLimits(limits: String): VoiceRecordLiveActivity {
        StubServer.config.add("limits", com.google.gson.JsonParser.parseString(limits))
        kotlinx.coroutines.runBlocking { ConfigManager.getInstance(app).run { applyResponse(fetchRemote(true).getOrThrow()) } } // as the privacy consent loads it
        return startLive().get()
    }

    @Test
    fun recordingStopsByItselfAtTheLiveLimitNotTheFileLimit() {
        liveWithLimits("{maxRecordingDurationSeconds:2,maxRecordingFileDurationSeconds:3600}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(ShadowToast.showedToast("已达到最长录音时长，录音已自动停止"))
    }

    @Test
    fun silenceAutoPausesTheRecordingAndItsClock() {
        val live = liveWithLimits("{noContentAutoPauseSeconds:1}")
        TestApp.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); live.binding.recordingStatusView.text.toString() == "已暂停" }
        val clock = live.binding.tvDuration.text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(clock, live.binding.tvDuration.text.toString())
    }

    @Test
    fun recordingStopsByItselfWhenTheQuotaRunsOut() {
        app.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE).edit().putLong("voice_used", 3540L).commit()
        val live = startLive("最后一分钟").get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        val toResult = waitFor { shadowOf(live).nextStartedActivity }!!
        assertEquals(RecordingFileResultActivity::class.java.name, toResult.component!!.className)
        assertTrue(ShadowToast.showedToast("录音配额已用完，录音已自动停止"))
    }
}
