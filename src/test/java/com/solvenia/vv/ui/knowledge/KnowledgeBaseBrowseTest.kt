package com.solvenia.vv.ui.knowledge

import android.os.Looper
import app.viewmodel.tasks.ArchiveNoteLambda
import app.viewmodel.tasks.AssignNoteFolders
import app.viewmodel.tasks.ContentFilter
import app.viewmodel.tasks.DeletedState
import com.solvenia.vv.TestApp
import kotlinx.coroutines.runBlocking
import com.solvenia.vv.data.remote.dto.CreateFolderRequest
import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The knowledge base lists the user's notes from the stand-in server; search and the type filter narrow the list. */
@RunWith(RobolectricTestRunner::class)
class KnowledgeBaseBrowseTest {
    private lateinit var token: String

    @Before
    fun setUp() {
        TestApp.start()
        token = TestApp.signIn("13800000002")
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun titles(vm: KnowledgeBaseViewModel, expected: Set<String>) {
        val end = System.currentTimeMillis() + 10_000
        val shown = { vm.notesLive.value.orEmpty().map { it.title }.toSet() }
        while ((shown() != expected || vm.isRefreshingLive.value == true) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(expected, shown())
    }

    @Test
    fun listsSearchesAndFilters() {
        StubServer.addNote(token, "周会纪要", "VOICE")
        StubServer.addNote(token, "合同分析", "DOCUMENT")
        val weekly = StubServer.addNote(token, "周报", "VOICE").get("id").asString
        StubServer.addNote(StubServer.login("13800000003"), "别人的周报", "VOICE")
        val vm = KnowledgeBaseViewModel()
        vm.refreshNotes(resetList = true)
        titles(vm, setOf("周会纪要", "合同分析", "周报"))

        vm.keyword = "周"
        vm.refreshNotes(resetList = true)
        titles(vm, setOf("周会纪要", "周报"))

        vm.keyword = ""
        vm.setFilter(ContentFilter.DOCUMENT, forceReload = true)
        titles(vm, setOf("合同分析"))

        // Move the weekly report into a folder, then show that folder only; archiving takes it off the list.
        vm.setFilter(ContentFilter.ALL, forceReload = true)
        titles(vm, setOf("周会纪要", "合同分析", "周报"))
        val folderId = runBlocking { vm.apiService.createFolder(CreateFolderRequest("周报", "#4F46E5")) }.body()!!.data.id.toLong()
        runBlocking { AssignNoteFolders(vm, weekly, listOf(folderId)).run() }
        vm.folderId = folderId
        vm.refreshNotes(resetList = true)
        titles(vm, setOf("周报"))
        runBlocking { ArchiveNoteLambda(vm, weekly)() }
        assertEquals(DeletedState(weekly), vm.pendingAction.value)
        titles(vm, emptySet())
        assertEquals(true, StubServer.notes.first { it.get("id").asString == weekly }.get("isArchived").asBoolean)
    }
}
