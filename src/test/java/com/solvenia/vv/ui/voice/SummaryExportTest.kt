package com.solvenia.vv.ui.voice

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.lifecycle.lifecycleScope
import app.config.ConfigManager
import app.note.nav.NoteDetailNavigator
import app.voice.DialogHelper
import app.voice.ExportType
import app.voice.UserInfoCache
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.membership.MembershipActivity
import java.io.File
import java.time.Duration
import java.time.LocalDateTime
import org.apache.poi.xwpf.usermodel.XWPFDocument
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
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** A voice note's download button: a member gets the summary as a Word file made by the server; a non-member once the note is paid for. */
@RunWith(RobolectricTestRunner::class)
class SummaryExportTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var noteId: String

    @Before
    fun setUp() {
        TestApp.start()
        val token = TestApp.signIn("13800000011")
        noteId = StubServer.addNote(token, "周会", "VOICE").get("id").asString
        StubServer.addSegment(noteId, "Guest-1", "人物1", "本周上线新版本。我们决定下周一发布。", 0)
        TestApp.pastConsent()
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun <T> waitFor(get: () -> T?) = TestApp.waitFor(step = Duration.ofMillis(100), get = get)

    private fun openDetail(): RecordingDetailHostActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val note = Note(noteId, "周会", "", NoteType.VOICE, createdAt = 0, updatedAt = 0, sumStatus = "yes", recordingType = "REALTIME")
        NoteDetailNavigator.openNote(home, home.lifecycleScope, KoinJavaComponent.get(QuickNoteApiService::class.java), note) {}
        return Robolectric.buildActivity(RecordingDetailHostActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** The download button, then [option] in the note's download choices. */
    private fun choose(detail: RecordingDetailHostActivity, option: String) {
        detail.binding.ivDownload.performClick()
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.btn_confirm) != null } }!!
        val rows = dialog.findViewById<ViewGroup>(R.id.radio_container)
        (0 until rows.childCount).map { ((rows.getChildAt(it) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as RadioButton }
            .first { it.text.startsWith(option) }.performClick()
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun memberDownloadsTheSummaryAsWord() {
        UserInfoCache.getInstance(app).saveMembership(SubscriptionType.PROFESSIONAL, LocalDateTime.now().plusDays(30))
        val detail = openDetail()
        choose(detail, "下载智能摘要")
        val view = waitFor { shadowOf(detail).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }!!
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.type)
        val file = File(DialogHelper.getExportFilePath(detail, noteId, ExportType.SUMMARY))
        val text = XWPFDocument(file.inputStream()).paragraphs.joinToString("\n") { it.text }
        assertTrue(text, text.contains("本周上线新版本。我们决定下周一发布。") && text.contains("关键决策"))
        // the download choices, shown again, ask the server for that task and keep its file
        detail.binding.ivDownload.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.btn_confirm) != null } }!!
        assertTrue(file.exists())
    }

    @Test
    fun memberDownloadsTheSourceRecording() {
        UserInfoCache.getInstance(app).saveMembership(SubscriptionType.PROFESSIONAL, LocalDateTime.now().plusDays(30))
        val note = StubServer.notes.first { it.get("id").asString == noteId }
        note.addProperty("transcriptionSyncStatus", "已同步")
        StubServer.ossObjects["notes/audio/rec.m4a"] = "m4a"
        StubServer.recordingFiles["90"] = com.google.gson.JsonObject().apply {
            addProperty("id", 90); addProperty("noteId", noteId); addProperty("userId", note.get("userId").asLong)
            addProperty("fileUrl", System.getProperty("quicknote.api.base_url") + "oss/notes/audio/rec.m4a")
        }
        // the remote config (with its OSS part) as login or the privacy consent fetches it
        kotlinx.coroutines.runBlocking { ConfigManager.getInstance(app).fetchRemote(true) }
        val detail = openDetail()
        TestApp.settle()
        choose(detail, "下载原录音")
        val view = waitFor { shadowOf(detail).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }!!
        assertEquals("audio/mp4", view.type)
    }

    @Test
    fun nonMemberPaysForTheNote() {
        val detail = openDetail()
        detail.binding.ivDownload.performClick()
        val pay = waitFor { shadowOf(detail).nextStartedActivity?.takeIf { it.component?.className == MembershipActivity::class.java.name } }!!
        assertEquals(noteId to "EXPORT_RECORDING_SUMMARY", pay.getStringExtra("noteId") to pay.getStringExtra("operationType"))
        assertTrue(StubServer.downloadTasks.isEmpty())
        synchronized(StubServer::class.java) {
            StubServer.orders["paid"] = com.google.gson.JsonObject().apply {
                addProperty("userId", StubServer.notes.first { it.get("id").asString == noteId }.get("userId").asLong)
                addProperty("noteId", noteId); addProperty("status", "PAID")
            }
        }
        choose(detail, "下载智能摘要")
        waitFor { shadowOf(detail).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }!!
    }
}
