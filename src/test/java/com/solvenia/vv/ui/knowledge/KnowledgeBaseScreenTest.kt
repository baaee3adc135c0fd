package com.solvenia.vv.ui.knowledge

import android.os.Looper
import android.widget.EditText
import com.google.gson.JsonObject
import com.solvenia.vv.ui.adapters.NoteAdapter
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
import com.solvenia.vv.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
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

/** From home, the document tab's 查看更多 opens the knowledge base with the server's notes; its folder screen creates a folder. */
@RunWith(RobolectricTestRunner::class)
class KnowledgeBaseScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var token: String

    @Before
    fun setUp() {
        TestApp.start()
        token = TestApp.signIn("13800000004")
        TestApp.pastConsent()
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun waitFor(check: () -> Boolean) = TestApp.waitUntil(check)

    private fun openKnowledgeBase(): KnowledgeBaseFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.binding.tabDocument.performClick()
        main.noteAdapter.onViewMoreClick()
        val intent = shadowOf(main).nextStartedActivity
        val kb = Robolectric.buildActivity(KnowledgeBaseActivity::class.java, intent).setup().get()
        return kb.supportFragmentManager.fragments.single() as KnowledgeBaseFragment
    }

    @Test
    fun documentTabViewMoreListsDocuments() {
        StubServer.addNote(token, "合同分析", "DOCUMENT")
        StubServer.addNote(token, "标书审阅", "DOCUMENT")
        StubServer.addNote(token, "周会纪要", "VOICE")
        val fragment = openKnowledgeBase()
        waitFor { fragment.allNotesAdapter.currentList.map { it.title }.toSet() == setOf("合同分析", "标书审阅") }
    }

    @Test
    fun searchFindsANoteByItsTitle() {
        StubServer.addNote(token, "合同分析", "DOCUMENT")
        StubServer.addNote(token, "标书审阅", "DOCUMENT")
        val fragment = openKnowledgeBase()
        waitFor { fragment.allNotesAdapter.currentList.size == 2 }
        fragment.binding.etSearch.setText("标书")
        waitFor { fragment.allNotesAdapter.currentList.map { it.title } == listOf("标书审阅") }
    }

    @Test
    fun folderCreatedOnServer() {
        val fragment = openKnowledgeBase()
        fragment.binding.tvManageFolders.performClick()
        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        val folders = Robolectric.buildActivity(FolderManagementActivity::class.java, intent).setup().get()
        folders.binding.ivAddCategory.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_folder_name).setText("工作")
        dialog.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        waitFor { StubServer.folders.map { it.get("name").asString } == listOf("工作") }
    }

    @Test
    fun noteMovedToAFolderFromItsMenu() {
        val noteId = StubServer.addNote(token, "合同分析", "DOCUMENT").get("id").asString
        StubServer.folders.add(JsonObject().apply {
            addProperty("id", "42"); addProperty("userId", StubServer.tokens[token]); addProperty("name", "合同"); addProperty("noteCount", 0)
        })
        val fragment = openKnowledgeBase()
        waitFor { fragment.allNotesAdapter.currentList.size == 1 && fragment.folderAdapter.currentList.isNotEmpty() }
        val rv = fragment.binding.rvAllNotes.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        (rv.findViewHolderForAdapterPosition(0) as NoteAdapter.NoteViewHolder).binding.moreIcon.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.tv_assign_folder).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        (dialog.findViewById<android.view.ViewGroup>(R.id.checkbox_container).getChildAt(0) as android.widget.CheckBox).isChecked = true
        dialog.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        waitFor { StubServer.notes.first { it.get("id").asString == noteId }.getAsJsonArray("folderIds")?.toString() == "[42]" }
    }

    @Test
    fun dateRangeFilterAppliesAndResets() {
        StubServer.addNote(token, "合同分析", "DOCUMENT")
        StubServer.addNote(token, "旧标书", "DOCUMENT").addProperty("createdAt", "2020-01-01T10:00:00")
        val fragment = openKnowledgeBase()
        waitFor { fragment.allNotesAdapter.currentList.size == 2 }
        // the range dialog starts on the last 7 days
        fragment.binding.tvFilterMore.performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        waitFor { fragment.allNotesAdapter.currentList.map { it.title } == listOf("合同分析") }
        fragment.binding.tvFilterMore.performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_reset_range).performClick()
        waitFor { fragment.allNotesAdapter.currentList.size == 2 }
    }

    @Test
    fun folderChipCountsItsNotes() {
        StubServer.addNote(token, "合同分析", "DOCUMENT").getAsJsonArray("folderIds").add(42)
        StubServer.addNote(token, "标书审阅", "DOCUMENT")
        StubServer.folders.add(JsonObject().apply {
            addProperty("id", "42"); addProperty("userId", StubServer.tokens[token]); addProperty("name", "合同"); addProperty("noteCount", 0)
        })
        val fragment = openKnowledgeBase()
        waitFor { fragment.allNotesAdapter.currentList.size == 2 }
        val chips = fragment.binding.rvFolders
        val count = TestApp.waitFor {
            chips.measure(0, 0); chips.layout(0, 0, 1080, 200)
            (chips.findViewHolderForAdapterPosition(0) as? com.solvenia.vv.ui.adapters.FolderAdapter.FolderViewHolder)?.countView?.text?.toString()?.takeIf { it != "(0)" }
        }
        assertEquals("(1)", count)
    }

    /** A document of the user's whose analysis the stand-in server reports as running; its note id. */
    private fun documentInAnalysis(): String {
        val noteId = StubServer.addNote(token, "合同分析", "DOCUMENT").get("id").asString
        StubServer.documents[noteId] = JsonObject().apply {
            addProperty("noteId", noteId); addProperty("userId", StubServer.tokens[token]); addProperty("text", "合同约定付款。")
            addProperty("scenario", "CONTRACT_REVIEW"); addProperty("detectedScenario", "CONTRACT_REVIEW"); addProperty("analysisStatus", "ANALYZING")
        }
        return noteId
    }

    private fun row(fragment: KnowledgeBaseFragment, position: Int): NoteAdapter.NoteViewHolder {
        val rv = fragment.binding.rvAllNotes.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        return rv.findViewHolderForAdapterPosition(position) as NoteAdapter.NoteViewHolder
    }

    @Test
    fun tappedNoteOpensItsScreen() {
        StubServer.addNote(token, "合同分析", "DOCUMENT")
        val fragment = openKnowledgeBase()
        waitFor { fragment.allNotesAdapter.currentList.size == 1 }
        row(fragment, 0).itemView.performClick()
        waitFor { shadowOf(Looper.getMainLooper()).idle(); shadowOf(fragment.requireActivity()).nextStartedActivity?.component?.className?.contains("document") == true }
    }

    @Test
    fun documentStillInAnalysisOpensItsProgressThenItsReport() {
        val noteId = documentInAnalysis()
        val fragment = openKnowledgeBase()
        waitFor { fragment.allNotesAdapter.currentList.size == 1 }
        row(fragment, 0).itemView.performClick()
        var toProgress: android.content.Intent? = null
        waitFor { shadowOf(Looper.getMainLooper()).idle(); shadowOf(fragment.requireActivity()).nextStartedActivity?.also { toProgress = it } != null }
        val progress = Robolectric.buildActivity(com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity::class.java, toProgress).setup().get()
        val toReport = TestApp.waitFor(step = java.time.Duration.ofMillis(200)) { shadowOf(progress).nextStartedActivity } ?: error(progress.binding.tvStatus.text.toString())
        assertEquals("com.solvenia.vv.ui.document.DocumentAnalysisReportActivity" to noteId, toReport.component!!.className to toReport.getStringExtra("note_id"))
    }

    @Test
    fun pinnedNotesShowInTheAllView() {
        StubServer.addNote(token, "合同分析", "DOCUMENT")
        StubServer.addNote(token, "周会纪要", "VOICE").addProperty("isPinned", true)
        val fragment = openKnowledgeBase()
        waitFor { fragment.allNotesAdapter.currentList.size == 1 }
        fragment.binding.tabCategoryAll.performClick()
        waitFor { fragment.pinnedNotesAdapter.currentList.map { it.title } == listOf("周会纪要") }
        waitFor { fragment.binding.pinnedNotesSection.visibility == android.view.View.VISIBLE }
    }

    @Test
    fun sortByCreationTime() {
        StubServer.addNote(token, "旧建新改", "DOCUMENT").apply { addProperty("createdAt", "2024-01-01T10:00:00"); addProperty("updatedAt", "2024-06-01T10:00:00") }
        StubServer.addNote(token, "新建旧改", "DOCUMENT").apply { addProperty("createdAt", "2024-03-01T10:00:00"); addProperty("updatedAt", "2024-04-01T10:00:00") }
        val fragment = openKnowledgeBase()
        waitFor { fragment.allNotesAdapter.currentList.map { it.title } == listOf("旧建新改", "新建旧改") }
        fragment.binding.tvSortOption.performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.sort_latest_created).performClick()
        waitFor { fragment.allNotesAdapter.currentList.map { it.title } == listOf("新建旧改", "旧建新改") }
    }

    @Test
    fun loadMoreFetchesTheNextPage() {
        repeat(12) { StubServer.addNote(token, "文档$it", "DOCUMENT") }
        val fragment = openKnowledgeBase()
        waitFor { fragment.allNotesAdapter.currentList.size == 10 && fragment.binding.tvLoadMore.visibility == android.view.View.VISIBLE }
        fragment.binding.tvLoadMore.performClick()
        waitFor { fragment.allNotesAdapter.currentList.size == 12 && fragment.binding.tvNoMore.visibility == android.view.View.VISIBLE }
    }

    @Test
    fun noteDeletedFromItsMenu() {
        val noteId = StubServer.addNote(token, "合同分析", "DOCUMENT").get("id").asString
        val fragment = openKnowledgeBase()
        waitFor { fragment.allNotesAdapter.currentList.size == 1 }
        row(fragment, 0).binding.moreIcon.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        waitFor { ShadowToast.showedToast("笔记已删除") && fragment.allNotesAdapter.currentList.isEmpty() }
        waitFor { StubServer.notes.first { it.get("id").asString == noteId }.get("isArchived").asBoolean }
    }

    @Test
    fun analysingDocumentStatusRefreshed() {
        documentInAnalysis()
        val fragment = openKnowledgeBase()
        waitFor { fragment.allNotesAdapter.currentList.size == 1 && row(fragment, 0).binding.refreshStatus.visibility == android.view.View.VISIBLE }
        // the server reports the analysis once more as running, then done
        row(fragment, 0).binding.refreshStatus.performClick()
        waitFor { ShadowToast.showedToast("状态无变化") }
        row(fragment, 0).binding.refreshStatus.performClick()
        waitFor { ShadowToast.showedToast("状态已刷新") }
        waitFor { row(fragment, 0).binding.refreshStatus.visibility == android.view.View.GONE }
    }
}
