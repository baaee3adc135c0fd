package com.solvenia.vv.ui.texttospeech

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.ConfigManager
import app.voice.UserInfoCache
import com.google.gson.JsonObject
import com.solvenia.vv.TestApp
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.ui.membership.MembershipActivity
import java.io.File
import java.time.Duration
import java.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Text to speech from the input screen (as the TTS tab opens it) to the result, and an audio file to speech. */
@RunWith(RobolectricTestRunner::class)
class TextToSpeechTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn("13800000011")
        kotlinx.coroutines.runBlocking { ConfigManager.getInstance(app).fetchRemote(true) }
        // every clip the player opens lasts 10 s
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun <T> waitFor(get: () -> T?) = TestApp.waitFor(30_000, Duration.ofMillis(200), get = get)

    private fun <A : Activity> next(from: Activity, cls: Class<A>): A {
        val intent = waitFor { shadowOf(from).nextStartedActivity }!!
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun RecyclerView.clickItem(position: Int) {
        measure(1080, 1920); layout(0, 0, 1080, 1920)
        val holder = findViewHolderForAdapterPosition(position)!!
        (holder.itemView as android.view.ViewGroup).getChildAt(0).performClick()
    }

    /** Home's text-to-speech card: the tabs, on the text-to-speech tab once its quota shows. */
    private fun ttsTab(): Pair<com.solvenia.vv.ui.voice.VoiceRecordActivity, android.view.View> {
        TestApp.pastConsent()
        val home = Robolectric.buildActivity(com.solvenia.vv.ui.MainActivity::class.java).setup().get()
        home.binding.ivHomeCardTts.performClick()
        val tabs = next(home, com.solvenia.vv.ui.voice.VoiceRecordActivity::class.java)
        val tab = waitFor { tabs.textToSpeechFragment?.view }!!
        waitFor { tab.findViewById<TextView>(com.solvenia.vv.R.id.tv_quota_text_to_speech).text.takeIf { it.startsWith("本月剩余") } }
        return tabs to tab
    }

    @Test
    fun homeTtsCardReachesTheInputScreen() {
        val (tabs, tab) = ttsTab()
        tab.findViewById<android.view.View>(com.solvenia.vv.R.id.fab_input_text).performClick()
        assertEquals(TextToSpeechInputActivity::class.java.name, waitFor { shadowOf(tabs).nextStartedActivity }!!.component!!.className)
    }

    @Test
    fun audioUploadPastTheFreeFilesOffersMembership() {
        StubServer.freeTtsUploads = 0
        val (tabs, tab) = ttsTab()
        tab.findViewById<android.view.View>(com.solvenia.vv.R.id.fab_upload_audio).performClick()
        val dialog = waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }!!
        dialog.findViewById<android.view.View>(com.solvenia.vv.R.id.btn_add_quota).performClick()
        assertEquals(com.solvenia.vv.ui.membership.MembershipActivity::class.java.name, waitFor { shadowOf(tabs).nextStartedActivity }!!.component!!.className)
        assertTrue(!dialog.isShowing)
    }

    /** The voice choice for [text] typed on the input screen. */
    private fun voiceChoice(text: String): VoiceSelectionActivity {
        val input = Robolectric.buildActivity(TextToSpeechInputActivity::class.java).setup().get()
        input.binding.etTextInput.setText(text)
        input.binding.btnNext.performClick()
        return next(input, VoiceSelectionActivity::class.java)
    }

    /** The voice choice for [text], its first commercial voice chosen and the synthesis started. */
    private fun startedWithACommercialVoice(text: String) = voiceChoice(text).apply {
        waitFor { commercialAdapter.currentList.takeIf { it.isNotEmpty() } }
        binding.rvCommercial.clickItem(0)
        binding.btnStartSynthesis.performClick()
    }

    /** The voice choice for [text], its first entertainment voice chosen and the synthesis started. */
    private fun startedWithAnEntertainmentVoice(text: String) = voiceChoice(text).apply {
        waitFor { entertainmentAdapter.currentList.takeIf { it.isNotEmpty() } }
        binding.rvEntertainment.clickItem(0)
        binding.btnStartSynthesis.performClick()
    }

    /** Typed text, a commercial voice, the server's synthesis, then the result screen with its audio. */
    private fun synthesise(text: String): TextToSpeechResultActivity {
        val voices = startedWithACommercialVoice(text)
        val progress = next(voices, TextToSpeechSynthesisProgressActivity::class.java)
        val result = next(progress, TextToSpeechResultActivity::class.java)
        waitFor { result.audioUrl }
        return result
    }

    /** The progress page opened by [toProgress] for a synthesis that failed: its retry reaches the result. */
    private fun retriedAfterFailing(toProgress: Intent) {
        synchronized(StubServer::class.java) { StubServer.notes.single().addProperty("textToSpeechStatus", "FAILED") }
        val progress = Robolectric.buildActivity(TextToSpeechSynthesisProgressActivity::class.java, toProgress).setup().get()
        waitFor { progress.binding.retryButton.takeIf { progress.binding.errorPanel.visibility == android.view.View.VISIBLE } }!!.performClick()
        next(progress, TextToSpeechResultActivity::class.java)
    }

    @Test
    fun failedSynthesisIsStartedAgainOnRetry() {
        val voices = startedWithACommercialVoice("再试一次")
        retriedAfterFailing(waitFor { shadowOf(voices).nextStartedActivity }!!)
    }

    /** Left before it ended, an entertainment synthesis is opened from the list with its note and voice, not its text. */
    @Test
    fun entertainmentSynthesisReopenedFromTheListIsRetried() {
        val voices = startedWithAnEntertainmentVoice("娱乐音效")
        retriedAfterFailing(Intent(waitFor { shadowOf(voices).nextStartedActivity }!!).apply { removeExtra("text") })
    }

    @Test
    fun typedTextIsSynthesisedAndANonMemberHearsHalf() {
        val result = synthesise("你好，欢迎使用语音合成")
        assertEquals("你好，欢迎使用语音合成", result.binding.tvContent.text.toString())
        val note = StubServer.notes.single()
        assertEquals(44 + 11 * 2400 * 2, StubServer.ttsAudio[note.get("id").asString]!!.size)
        assertEquals(11L, StubServer.usage["u:1"]!!.get("textToSpeechUsed").asLong)
        result.binding.btnPlay.performClick()
        waitFor { result.isPlaying.takeIf { it } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(ShadowToast.showedToast("需升级后播放完整结果"))
        assertEquals(MembershipActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
        assertTrue(!result.isPlaying)
        // back as a member: the whole result plays
        UserInfoCache.getInstance(app).saveMembership(SubscriptionType.PROFESSIONAL, LocalDateTime.now().plusDays(30))
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(result)
        waitFor { result.isMember.takeIf { it } }
        waitFor { result.audioUrl.takeIf { !result.isLoadingAudio } }
        ShadowToast.reset()
        result.binding.btnPlay.performClick()
        waitFor { result.isPlaying.takeIf { it } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(result.isPlaying && !ShadowToast.showedToast("需升级后播放完整结果"))
    }

    @Test
    fun resultOpenedBeforeItsAudioWaitsForItAndAFailedPlaybackClosesItsDialog() {
        val first = synthesise("稍后的音频")
        val note = StubServer.notes.single()
        val url = synchronized(StubServer::class.java) { note.remove("resultUrl") }
        val result = Robolectric.buildActivity(TextToSpeechResultActivity::class.java, first.intent).setup().get()
        TestApp.settle()
        synchronized(StubServer::class.java) { note.add("resultUrl", url) }
        waitFor { result.audioUrl }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, -1) } // the audio never gets ready
        result.binding.btnPlay.performClick()
        assertTrue(!ShadowToast.showedToast("正在加载文件，请稍等"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        val loading = result.loadingDialog!!.dialog!!
        assertTrue(loading.isShowing)
        shadowOf(result.mediaPlayer).invokeErrorListener(1, 0)
        assertTrue(!loading.isShowing && ShadowToast.showedToast("播放失败"))
    }

    @Test
    fun downloadIsForMembersOrAfterPayment() {
        val result = synthesise("会员下载")
        val downloads = result.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        result.binding.btnDownload.performClick()
        val pay = waitFor { shadowOf(result).nextStartedActivity?.takeIf { it.component?.className == MembershipActivity::class.java.name } }!!
        assertEquals("DOWNLOAD_TTS_AUDIO", pay.getStringExtra("operationType"))
        assertTrue(downloads.list().isNullOrEmpty())

        UserInfoCache.getInstance(app).saveMembership(SubscriptionType.PROFESSIONAL, LocalDateTime.now().plusDays(30))
        result.binding.btnDownload.performClick()
        val file = waitFor { downloads.listFiles()?.firstOrNull { it.length() > 0 && ShadowDialog.getLatestDialog()?.isShowing == true } }!!
        assertEquals(44 + 4 * 2400 * 2, file.length().toInt())
    }

    @Test
    fun downloadedAudioIsShared() {
        val result = synthesise("分享音频")
        UserInfoCache.getInstance(app).saveMembership(SubscriptionType.PROFESSIONAL, LocalDateTime.now().plusDays(30))
        val send = Intent(Intent.ACTION_SEND).setType("audio/mpeg")
        shadowOf(app.packageManager).addResolveInfoForIntent(send, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "chat.app"; name = "chat.app.Share" }
        })
        result.binding.btnDownload.performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.getButton(android.content.DialogInterface.BUTTON_NEUTRAL) }!!.performClick()
        val chooser = waitFor { shadowOf(result).nextStartedActivity }!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(44 + 4 * 2400 * 2, app.contentResolver.openInputStream(shared)!!.use { it.readBytes().size })
    }

    @Test
    fun resultIsDeleted() {
        val result = synthesise("删除这条")
        result.binding.btnMore.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { result.isFinishing.takeIf { it } }
        assertTrue(ShadowToast.showedToast("删除成功"))
        assertTrue(StubServer.notes.isEmpty())
    }

    @Test
    fun resultIsEditedAndSynthesisedAgain() {
        val result = synthesise("第一版")
        result.binding.btnEdit.performClick()
        val edit = next(result, TranscriptionResultEditActivity::class.java)
        assertEquals("第一版", waitFor { edit.binding.contentEditText.text.toString().takeIf { it.isNotEmpty() } })
        edit.binding.contentEditText.setText("改好的第二版")
        edit.binding.submitButton.performClick()
        val voices = next(edit, VoiceSelectionActivity::class.java)
        waitFor { voices.commercialAdapter.currentList.takeIf { it.isNotEmpty() } }
        voices.binding.rvCommercial.clickItem(0)
        voices.binding.btnStartSynthesis.performClick()
        val again = next(next(voices, TextToSpeechSynthesisProgressActivity::class.java), TextToSpeechResultActivity::class.java)
        waitFor { again.audioUrl }
        assertEquals("改好的第二版", again.binding.tvContent.text.toString())
        assertEquals(44 + 6 * 2400 * 2, StubServer.ttsAudio[again.noteId]!!.size)
    }

    @Test
    fun shortQuotaIsRefused() {
        StubServer.usage["u:1"] = JsonObject().apply {
            addProperty("periodStart", System.currentTimeMillis()); addProperty("textToSpeechUsed", 4990L)
        }
        val input = Robolectric.buildActivity(TextToSpeechInputActivity::class.java).setup().get()
        input.binding.etTextInput.setText("这段文字一共有十二个字符")
        input.binding.btnNext.performClick()
        val dialog = waitFor { ShadowDialog.getLatestDialog() }!!
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.contains("仅剩 10 字"))
        assertNull(shadowOf(input).nextStartedActivity)
        assertTrue(StubServer.notes.isEmpty())
    }

    /** Clicks the first voice's 试听 button. */
    private fun previewFirst(list: RecyclerView) = list.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        .findViewHolderForAdapterPosition(0)!!.itemView.touchables.single { it is android.widget.Button }.performClick()

    /** A commercial voice's sample: refused at first (the first commit's retry dialog), then the retry fetches it and keeps it on the phone. */
    @Test
    fun commercialPreviewOffersARetryThenKeepsTheSample() {
        val voices = voiceChoice("试听")
        waitFor { voices.commercialAdapter.currentList.takeIf { it.isNotEmpty() } }
        val voice = StubServer.voices.remove(0)
        previewFirst(voices.binding.rvCommercial)
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing } }!!
        assertEquals("试听失败", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        StubServer.voices.add(voice)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val kept = waitFor { voices.voicePreviewCache.prefs.all.values.firstOrNull { (it as? String)?.startsWith("file://") == true } as String? }!!
        assertEquals(StubServer.ttsAudio["preview-" + voice.asJsonObject.get("voiceId").asString]!!.size.toLong(), File(kept.removePrefix("file://")).length())
    }

    /** An entertainment voice's sample is made on the phone and uploaded; once the phone's record of it is gone, it comes from the server. */
    @Test
    fun entertainmentPreviewIsKeptOnTheServer() {
        val voices = voiceChoice("试听")
        val id = waitFor { voices.entertainmentAdapter.currentList.firstOrNull() }!!.voiceId
        previewFirst(voices.binding.rvEntertainment)
        val sample = waitFor { synchronized(StubServer::class.java) { StubServer.ttsAudio["sample-$id-ENTERTAINMENT"] } }!!
        voices.voicePreviewCache.prefs.edit().clear().commit()
        previewFirst(voices.binding.rvEntertainment)
        val kept = waitFor { voices.voicePreviewCache.prefs.all.values.firstOrNull() as String? }!!
        assertTrue(kept, kept.contains("/voice_previews/"))
        assertTrue(sample.contentEquals(File(kept.removePrefix("file://")).readBytes()))
    }

    @Test
    fun entertainmentVoiceIsSpokenOnThePhoneAndUploaded() {
        val voices = startedWithAnEntertainmentVoice("娱乐音效")
        val progress = next(voices, TextToSpeechSynthesisProgressActivity::class.java)
        next(progress, TextToSpeechResultActivity::class.java)
        val wav = StubServer.ttsAudio.values.single()
        // four 150 ms tones at 16 kHz, played 1.5 times as fast by the "luoli" effect
        assertEquals(44 + (4 * 2400 / 1.5f).toInt() * 2, wav.size)
    }

    @Test
    fun audioFileIsRecognisedEditedAndSentToVoiceChoice() {
        val file = File(app.cacheDir, "speech.mp3").apply { writeText("ID3 这是一段录音里的话") }
        val progress = Robolectric.buildActivity(TextToSpeechProgressActivity::class.java,
            Intent(app, TextToSpeechProgressActivity::class.java).putExtra("file_uri", Uri.fromFile(file).toString())).setup().get()
        val edit = next(progress, TranscriptionResultEditActivity::class.java)
        waitFor { edit.binding.contentEditText.text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("ID3 这是一段录音里的话", edit.binding.contentEditText.text.toString())
        edit.binding.contentEditText.setText("这是改过的话")
        edit.binding.submitButton.performClick()
        val voices = next(edit, VoiceSelectionActivity::class.java)
        waitFor { voices.transcriptionText }
        assertEquals("这是改过的话", voices.transcriptionText)
    }
}
