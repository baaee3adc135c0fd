package com.solvenia.vv.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.voice.UserInfoCache
import com.google.gson.JsonObject
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.ui.adapters.NoteAdapter
import com.solvenia.vv.ui.video.VideoExtractAudioActivity
import com.solvenia.vv.ui.voice.AudioFilePickActivity
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Home after the start: the server's recent notes, the filter tabs, the to-do groups and their sort, deleting a note. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var token: String

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.pastConsent()
        token = TestApp.signIn("13800000004")
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun waitFor(what: () -> Any?, expected: Any?) {
        TestApp.waitFor { true.takeIf { what() == expected } }
        assertEquals(expected, what())
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun shown(home: MainActivity) = home.noteAdapter.currentList.map { it.title }.toSet()
    private fun groups(home: MainActivity) = home.todoGroupAdapter.currentList.map { it.noteTitle }

    private fun todo(noteId: String, content: String, due: String, created: String) = JsonObject().apply {
        addProperty("id", content.hashCode().toLong() and 0xffff)
        addProperty("userId", StubServer.tokens[token])
        addProperty("noteId", noteId)
        addProperty("content", content)
        addProperty("sourceType", "MANUAL")
        addProperty("isCompleted", false)
        addProperty("dueDate", due)
        addProperty("createdAt", created)
    }.also { StubServer.todos.add(it) }

    @Test
    fun homeShowsRecentNotesAndFilters() {
        StubServer.addNote(token, "周会纪要", "VOICE")
        val docId = StubServer.addNote(token, "合同分析", "DOCUMENT").get("id").asString
        StubServer.documents[docId] = JsonObject().apply { addProperty("noteId", docId); addProperty("analysisStatus", "COMPLETED") }
        StubServer.addNote(StubServer.login("13800000005"), "别人的笔记", "VOICE")
        val home = start()
        waitFor({ shown(home) }, setOf("周会纪要", "合同分析"))
        // a load reads the filter when it starts, so the start's loads finish before the tab changes it
        TestApp.settle()
        home.binding.tabDocument.performClick()
        waitFor({ shown(home) }, setOf("合同分析"))
        // the tab lists the local copy: an analysed document opens its report
        val rv = home.binding.rvNotes.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestApp.waitUntil { shadowOf(home).nextStartedActivity?.component?.className == "com.solvenia.vv.ui.document.DocumentAnalysisReportActivity" }
        home.binding.tabVoice.performClick()
        waitFor({ shown(home) }, setOf("周会纪要"))
    }

    @Test
    fun failedDocumentOpensItsProgressWithItsRole() {
        val docId = StubServer.addNote(token, "合同分析", "DOCUMENT").get("id").asString
        StubServer.documents[docId] = JsonObject().apply { addProperty("noteId", docId); addProperty("analysisStatus", "FAILED"); addProperty("analysisRole", "CREATOR") }
        val home = start()
        waitFor({ shown(home) }, setOf("合同分析"))
        val rv = home.binding.rvNotes.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // the progress page's retry analyses it again in that role
        assertEquals("CREATOR", TestApp.waitFor { shadowOf(home).nextStartedActivity }!!.getStringExtra("analysis_role"))
    }

    @Test
    fun todoGroupsFollowTheSortMode() {
        val early = StubServer.addNote(token, "早到期", "VOICE").get("id").asString
        val late = StubServer.addNote(token, "新建的", "VOICE").get("id").asString
        todo(early, "交报告", "2099-01-01T09:00:00", "2026-01-01T09:00:00")
        todo(late, "订会议室", "2099-06-01T09:00:00", "2026-02-01T09:00:00")
        val home = start()
        TestApp.settle() // the start's loads end before the tab changes the filter
        home.binding.tabTodo.performClick()
        // URGENT (the default): the newest to-do first, as the server sends it
        waitFor({ groups(home) }, listOf("新建的", "早到期"))
        // RECENT: the earliest due date first, from the local copy the first load stored
        home.binding.tvSortRecent.performClick()
        waitFor({ groups(home) }, listOf("早到期", "新建的"))
    }

    @Test
    fun todoTabKeepsAnOverdueTodoTheServerHasNotGotYet() {
        val noteId = StubServer.addNote(token, "周会纪要", "VOICE").get("id").asString
        todo(noteId, "交报告", "2099-01-01T09:00:00", "2026-01-01T09:00:00")
        val dao = QuickNoteDatabase.getDatabase(app).todoDao()
        // added on the phone while offline: stored locally, not yet uploaded, its due time since passed
        runBlocking(Dispatchers.IO) { dao.insertTodo(TodoEntity(content = "离线补记", noteId = noteId, dueDate = System.currentTimeMillis() - 3_600_000)) }
        val home = start()
        TestApp.settle() // the start's loads end before the tab changes the filter
        home.binding.tabTodo.performClick()
        waitFor({ groups(home) }, listOf("周会纪要"))
        TestApp.settle()
        assertEquals(setOf("交报告", "离线补记"), runBlocking(Dispatchers.IO) { dao.getAllTodos().first().map { it.content }.toSet() })
    }

    @Test
    fun deleteFromHomeArchivesOnTheServer() {
        val gone = StubServer.addNote(token, "要删的", "VOICE").get("id").asString
        StubServer.addNote(token, "留下的", "VOICE")
        val home = start()
        waitFor({ shown(home) }, setOf("要删的", "留下的"))
        // The card's "more" menu, then its delete item
        val rv = home.binding.rvNotes.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        (0 until rv.childCount).map { rv.getChildViewHolder(rv.getChildAt(it)) }.filterIsInstance<NoteAdapter.NoteViewHolder>()
            .first { it.binding.noteTitle.text == "要删的" }.binding.moreIcon.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_delete).performClick()
        waitFor({ shown(home) }, setOf("留下的"))
        assertTrue(StubServer.notes.first { it.get("id").asString == gone }.get("isArchived").asBoolean)
    }

    /** Back from a paid order: the server's membership and quota are taken, the notes reloaded. */
    @Test
    fun paymentReturnRefreshesMembershipQuotaAndNotes() {
        StubServer.addNote(token, "付款前的笔记", "VOICE")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get()
        waitFor({ shown(home) }, setOf("付款前的笔记"))
        waitFor({ home.viewModel.mutableIsRefreshing.value }, false)
        StubServer.addNote(token, "付款后的笔记", "VOICE")
        synchronized(StubServer::class.java) {
            StubServer.users[StubServer.tokens[token]]!!.apply {
                addProperty("memberType", "PROFESSIONAL"); addProperty("memberExpireTime", java.time.LocalDateTime.now().plusDays(30).withNano(0).toString())
            }
        }
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("quicknote://payment-result?orderId=o1&status=success")))
        waitFor({ shown(home) }, setOf("付款前的笔记", "付款后的笔记"))
        waitFor({ UserInfoCache.getInstance(app).loadUser()?.subscriptionType }, SubscriptionType.PROFESSIONAL)
        assertEquals(36000L, home.quotaManager.getQuotaInfo().voiceQuota.total)
        assertTrue(ShadowToast.showedToast("支付成功"))
    }

    @Test
    fun assignFolderFromTheCardMenu() {
        val noteId = StubServer.addNote(token, "归档到工作", "VOICE").get("id").asString
        StubServer.folders.add(JsonObject().apply {
            addProperty("id", "77"); addProperty("userId", StubServer.tokens[token]); addProperty("name", "工作"); addProperty("noteCount", 0)
        })
        val home = start()
        waitFor({ shown(home) }, setOf("归档到工作"))
        val rv = home.binding.rvNotes.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        (rv.findViewHolderForAdapterPosition(0) as NoteAdapter.NoteViewHolder).binding.moreIcon.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_assign_folder).performClick()
        waitFor({ ShadowDialog.getLatestDialog()?.isShowing }, true)
        val dialog = ShadowDialog.getLatestDialog()
        (dialog.findViewById<android.view.ViewGroup>(R.id.checkbox_container).getChildAt(0) as android.widget.CheckBox).isChecked = true
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor({ StubServer.notes.first { it.get("id").asString == noteId }.getAsJsonArray("folderIds")?.toString() }, "[77]")
    }

    @Test
    fun loginOnAnotherDeviceClosesHome() {
        val home = start()
        waitFor({ home.viewModel.mutableIsRefreshing.value }, false)
        StubServer.kicked.add(token)
        home.viewModel.loadNotes(true)
        waitFor({ home.isFinishing }, true)
        assertTrue(app.getSharedPreferences("logout_flags", Context.MODE_PRIVATE).getBoolean("should_clear_main_viewmodel", false))
    }

    @Test
    fun videoCardOpensTheExtractionScreen() {
        val home = start()
        home.binding.ivHomeCardVideoExtract.performClick()
        assertEquals(VideoExtractAudioActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun fileCardUnderTheQuotaWarningOpensThePickerWhenTheUserGoesOn() {
        app.getSharedPreferences("quota_manager_v2", android.content.Context.MODE_PRIVATE).edit().putLong("voice_file_used", 600L).commit()
        val home = start()
        home.binding.ivHomeCardFileToText.performClick()
        TestApp.waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_continue) }!!.performClick()
        waitFor({ shadowOf(home).peekNextStartedActivityForResult()?.intent?.component?.className }, AudioFilePickActivity::class.java.name)
    }

    @Test
    fun fileCardPickedFileOpensTheImport() {
        val home = start()
        home.binding.ivHomeCardFileToText.performClick()
        waitFor({ shadowOf(home).peekNextStartedActivityForResult() != null }, true)
        val picker = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(AudioFilePickActivity::class.java.name, picker.component!!.className)
        shadowOf(home).nextStartedActivity // the same picker start
        val file = java.io.File(app.cacheDir, "memo.mp3").apply { writeText("ID3 memo") }
        shadowOf(home).receiveResult(picker, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor({ shadowOf(home).peekNextStartedActivity()?.component?.className }, RecordingFileProgressActivity::class.java.name)
        assertEquals(Uri.fromFile(file).toString(), shadowOf(home).nextStartedActivity.getStringExtra("file_uri"))
    }

    @Test
    fun unreachableServerShowsTheError() {
        StubServer.stop()
        val home = start()
        waitFor({ home.findViewById<View>(R.id.error_layout).visibility }, View.VISIBLE)
        assertTrue(home.viewModel.error.value!!.isNotEmpty())
    }
    @Test
    fun retryAfterAFailedLoadShowsTheNotes() {
        val port = System.getProperty("quicknote.api.base_url")!!.substringAfterLast(':').substringBefore('/').toInt()
        StubServer.stop()
        val home = start()
        waitFor({ home.findViewById<View>(R.id.error_layout).visibility }, View.VISIBLE)
        StubServer.start(port)
        token = TestApp.signIn("13800000004")
        StubServer.addNote(token, "重试后的笔记", "VOICE")
        home.binding.btnRetry.performClick()
        waitFor({ shown(home) }, setOf("重试后的笔记"))
    }

    @Test
    fun refreshStatusReloadsTheCard() {
        val note = StubServer.addNote(token, "转录中的录音", "VOICE").apply { addProperty("recordingType", "FILE"); addProperty("transcriptionStatus", "TRANSCRIBING") }
        StubServer.recordingFiles["900"] = JsonObject().apply {
            addProperty("id", 900); addProperty("noteId", note.get("id").asString); addProperty("userId", StubServer.tokens[token])
        }
        val home = start()
        waitFor({ home.noteAdapter.currentList.firstOrNull()?.transcriptionStatus }, "TRANSCRIBING")
        TestApp.settle()
        note.addProperty("transcriptionStatus", "COMPLETED")
        val rv = home.binding.rvNotes.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        (rv.findViewHolderForAdapterPosition(0) as NoteAdapter.NoteViewHolder).binding.refreshStatus.performClick()
        waitFor({ home.noteAdapter.currentList.firstOrNull()?.transcriptionStatus }, "COMPLETED")
        assertEquals(false, note.get("isArchived").asBoolean) // the refresh, not the delete
        // the to-dos it reloads too (none here) leave the notes shown under 全部
        home.viewModel.loadTodos(true)
        TestApp.settle()
        assertTrue(home.binding.rvNotes.adapter === home.noteAdapter && home.binding.rvNotes.visibility == android.view.View.VISIBLE)
    }
}
