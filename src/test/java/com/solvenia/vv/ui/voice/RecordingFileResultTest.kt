package com.solvenia.vv.ui.voice

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.voice.UserInfoCache
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.model.SubscriptionType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.time.LocalDateTime

/** The transcription result screen opened for a note on the stand-in server: show, edit, rename, export. */
@RunWith(RobolectricTestRunner::class)
class RecordingFileResultTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var noteId: String

    @Before
    fun setUp() {
        TestApp.start()
        val token = TestApp.signIn("13800000001")
        noteId = StubServer.addNote(token, "周会", "VOICE").get("id").asString
        StubServer.addSegment(noteId, "speaker_1", "", "大家好", 100)
        StubServer.addSegment(noteId, "speaker_2", "", "开始吧", 110)
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun waitFor(check: () -> Boolean) = TestApp.waitUntil(check)

    /** Room refuses the main thread. */
    private fun <T> io(block: QuickNoteDatabase.() -> T) =
        kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) { QuickNoteDatabase.getDatabase(app).block() }

    private fun open(videoExtract: Boolean = false, recordingType: String? = null): RecordingFileResultActivity {
        val intent = Intent(app, RecordingFileResultActivity::class.java).putExtra("note_id", noteId)
            .putExtra("from_video_extract", videoExtract).putExtra("recordingType", recordingType)
        val activity = Robolectric.buildActivity(RecordingFileResultActivity::class.java, intent).setup().get()
        waitFor { activity.binding.rvTranscription.adapter?.itemCount == 2 && activity.binding.tvMeetingName.text == "周会"
            && activity.binding.tvRecordingStats.text.isNotEmpty() } // the page's loads have ended
        activity.binding.rvTranscription.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        return activity
    }

    private fun row(activity: RecordingFileResultActivity, i: Int) =
        activity.binding.rvTranscription.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }.findViewHolderForAdapterPosition(i)!!.itemView

    private fun typeAndSave(editId: Int, text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(editId).setText(text)
        dialog.findViewById<View>(R.id.btn_save).performClick()
    }

    @Test
    fun showsTheNotesSegments() {
        val activity = open()
        assertEquals("大家好", row(activity, 0).findViewById<TextView>(R.id.tvText).text.toString())
        assertEquals("人物2", row(activity, 1).findViewById<TextView>(R.id.tvSpeaker).text.toString())
    }

    @Test
    fun scrollingToTheEndAgainWhileAPageLoadsSkipsNoPage() {
        repeat(43) { StubServer.addSegment(noteId, "speaker_1", "", "第${it + 3}句", 120L + it) }
        val activity = Robolectric.buildActivity(RecordingFileResultActivity::class.java,
            Intent(app, RecordingFileResultActivity::class.java).putExtra("note_id", noteId)).setup().get()
        val list = activity.binding.rvTranscription
        waitFor { list.adapter?.itemCount == 20 && activity.viewModel.isLoading.value != true }
        // a screen tall enough that the list is at its end
        val scrolledToEnd = RecordingFileResultActivity.ScrollPositionListener(activity)
        list.apply { measure(1080, 1920); layout(0, 0, 1080, 100_000) }
        scrolledToEnd.onScrolled(list, 0, 1)
        scrolledToEnd.onScrolled(list, 0, 1) // again, before that page has come
        waitFor { list.adapter?.itemCount == 40 && activity.viewModel.isLoading.value != true }
        list.apply { measure(1080, 1920); layout(0, 0, 1080, 100_000) }
        scrolledToEnd.onScrolled(list, 0, 1)
        waitFor { list.adapter?.itemCount == 45 }
    }

    @Test
    fun editSegmentSavesToServer() {
        val activity = open()
        row(activity, 0).findViewById<View>(R.id.tvText).performClick()
        typeAndSave(R.id.edit_content, "大家早上好")
        waitFor { StubServer.transcripts[noteId]!![0].get("text").asString == "大家早上好" }
        waitFor { row(activity, 0).findViewById<TextView>(R.id.tvText).text.toString() == "大家早上好" }
    }

    @Test
    fun renameSpeakerAndNote() {
        val activity = open()
        row(activity, 1).findViewById<View>(R.id.tvSpeaker).performClick()
        typeAndSave(R.id.edit_note, "张三")
        waitFor { StubServer.transcripts[noteId]!![1].get("speakerName").asString == "张三" }

        activity.binding.btnRename.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.edit_note)?.text?.toString() == "周会" }
        typeAndSave(R.id.edit_note, "周会纪要")
        waitFor { StubServer.notes[0].get("title").asString == "周会纪要" && activity.binding.tvMeetingName.text == "周会纪要" }
    }

    private fun export(activity: RecordingFileResultActivity, item: Int, type: String, share: Boolean = false): File {
        (if (share) activity.binding.btnShare else activity.binding.btnExport).performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, item, item.toLong()) }
        return File(app.getExternalFilesDir("exports"), "${noteId}_$type")
    }

    @Test
    fun memberExportsTxtAndSrt() {
        UserInfoCache.getInstance(app).saveMembership(SubscriptionType.PROFESSIONAL, LocalDateTime.now().plusDays(30))
        val activity = open(videoExtract = true) // Word, SRT, TXT
        val txt = export(activity, 2, "plain_text.txt")
        waitFor { txt.exists() }
        assertEquals("周会\n\n人物1：大家好\n\n人物2：开始吧\n\n文字转录提取服务由Ai生成。\n", txt.readText())
        val srt = export(activity, 1, "subtitle.srt")
        waitFor { srt.exists() }
        assertEquals("1\r\n00:00:00,000 --> 00:00:05,000\r\n大家好\r\n\r\n2\r\n00:00:10,000 --> 00:00:15,000\r\n开始吧\r\n\r\n", srt.readText())
    }

    @Test
    fun nonMemberIsSentToPayForTheExport() {
        val activity = open()
        val txt = export(activity, 1, "plain_text.txt")
        val pay = TestApp.waitFor { shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == com.solvenia.vv.ui.membership.MembershipActivity::class.java.name } }!!
        assertEquals("EXPORT_RECORDING_TRANSCRIPTION", pay.getStringExtra("operationType"))
        assertFalse(txt.exists())
    }

    @Test
    fun memberExportsWord() {
        UserInfoCache.getInstance(app).saveMembership(SubscriptionType.PROFESSIONAL, LocalDateTime.now().plusDays(30))
        val docx = export(open(), 0, "transcription.docx")
        waitFor { io { downloadTaskDao().getTaskById("${noteId}_transcription")?.status } == "COMPLETED" }
        val text = org.apache.poi.xwpf.usermodel.XWPFDocument(docx.inputStream()).paragraphs.joinToString("\n") { it.text }
        assertTrue(text, text.contains("大家好") && text.contains("开始吧"))
        // the download's progress dialog closes on its ✕
        val progress = ShadowDialog.getShownDialogs().last { it.findViewById<android.view.View>(R.id.btn_close_dialog) != null }
        progress.findViewById<android.view.View>(R.id.btn_close_dialog).performClick()
        assertFalse(progress.isShowing)
    }

    /** The chooser the share button ends in, after the export's own "分享" confirmation. */
    private fun sharedFile(): Intent {
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.text == "分享" }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return chooser()
    }

    private fun chooser(): Intent {
        var started: Intent? = null
        waitFor { started != null || shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, started!!.action)
        return started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun memberSharesTxt() {
        UserInfoCache.getInstance(app).saveMembership(SubscriptionType.PROFESSIONAL, LocalDateTime.now().plusDays(30))
        val activity = open()
        val txt = export(activity, 1, "plain_text.txt", share = true)
        val send = sharedFile()
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        assertTrue(txt.exists())
        assertEquals(txt.readText(), app.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.reader().readText())
    }

    @Test
    fun liveRecordingSharesItsAudio() {
        File(app.getExternalFilesDir(null), "recordings").apply { mkdirs() }.resolve("realtime_recording_$noteId.m4a").writeText("m4a")
        val activity = open(recordingType = "REALTIME") // Word, TXT, recording
        activity.binding.btnShare.performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.count == 3 }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 2, 2L) }
        val send = chooser()
        assertEquals(Intent.ACTION_SEND to "audio/mp4", send.action to send.type)
        assertEquals("m4a", app.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.reader().readText())
    }

    @Test
    fun discardAfterFailedSyncRemovesTheNote() {
        io { noteDao().insertNote(NoteEntity(noteId, "周会", "", "VOICE", emptyList(), 1L, 1L)) }
        val activity = Robolectric.buildActivity(RecordingFileResultActivity::class.java, Intent(app, RecordingFileResultActivity::class.java)
            .putExtra("note_id", noteId).putExtra("syncStatus", "FAILED")).setup().get()
        waitFor { io { localVoiceNoteDao().getNoteByNoteId(noteId) } != null && activity.binding.tvMeetingName.text == "周会"
            && activity.binding.rvTranscription.adapter?.itemCount == 2 && activity.binding.tvRecordingStats.text.isNotEmpty() }
        activity.binding.btnDiscard.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { activity.isFinishing }
        assertNull(io { localVoiceNoteDao().getNoteByNoteId(noteId) })
        assertNull(io { noteDao().getNoteById(noteId) })
    }
    /** A live recording's note (named by its scenario) renamed after a failed sync: the recording the later sync sends takes the name. */
    @Test
    fun renameAfterFailedSyncRenamesTheRecording() {
        io { localVoiceNoteDao().insert(LocalVoiceNoteEntity(noteId = noteId, title = "会议", scenario = "会议")) }
        val activity = Robolectric.buildActivity(RecordingFileResultActivity::class.java, Intent(app, RecordingFileResultActivity::class.java)
            .putExtra("note_id", noteId).putExtra("title", "会议").putExtra("syncStatus", "FAILED")).setup().get()
        waitFor { activity.binding.rvTranscription.adapter?.itemCount == 2 && activity.binding.tvRecordingStats.text.isNotEmpty() }
        activity.binding.btnRename.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.edit_note) != null }
        typeAndSave(R.id.edit_note, "周会纪要")
        waitFor { ShadowToast.showedToast("已保存到本地") }
        assertEquals("周会纪要", io { localVoiceNoteDao().getNoteByNoteId(noteId) }!!.title)
    }

    @Test
    fun saveAfterFailedSyncSendsTheUsage() {
        app.getSharedPreferences("quota_manager_v2", android.content.Context.MODE_PRIVATE).edit().putLong("normal_voice_used", 61).commit()
        val activity = Robolectric.buildActivity(RecordingFileResultActivity::class.java, Intent(app, RecordingFileResultActivity::class.java)
            .putExtra("note_id", noteId).putExtra("title", "周会").putExtra("syncStatus", "FAILED")).setup().get() // as the recovery opens it
        waitFor { io { localVoiceNoteDao().getNoteByNoteId(noteId) } != null && activity.binding.rvTranscription.adapter?.itemCount == 2
            && activity.binding.tvRecordingStats.text.isNotEmpty() }
        activity.binding.btnSave.performClick()
        waitFor { ShadowToast.showedToast("保存成功") }
        assertEquals(120L, StubServer.usage.values.single().get("voiceUsed").asLong) // 61 s counted as two whole minutes
        assertTrue(io { localVoiceNoteDao().getNoteByNoteId(noteId)!!.isTranscriptionComplete })
        assertEquals("周会", io { noteDao().getNoteById(noteId) }!!.title)
        // the page goes on as a synced one
        assertTrue(activity.binding.btnBack.isEnabled)
        assertEquals(android.view.View.VISIBLE, activity.binding.btnSpeakerDisplayToggle.visibility)
    }
}
