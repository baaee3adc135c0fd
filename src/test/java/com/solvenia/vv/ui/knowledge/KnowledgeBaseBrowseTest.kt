package com.solvenia.vv.ui.knowledge

import android.os.Looper
import app.viewmodel.tasks.ContentFilter
import app.voice.AuthTokenStore
import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The knowledge base lists the user's notes from the stand-in server; search and the type filter narrow the list. */
@RunWith(RobolectricTestRunner::class)
class KnowledgeBaseBrowseTest {
    private lateinit var token: String

    @Before
    fun setUp() {
        System.setProperty("quicknote.api.base_url", "http://127.0.0.1:${StubServer.start(0)}/api/")
        token = StubServer.login("13800000002")
        AuthTokenStore.getInstance(RuntimeEnvironment.getApplication()).saveTokens(token, null)
    }

    @After
    fun tearDown() {
        stopKoin()
        StubServer.stop()
        AuthTokenStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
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
        StubServer.addNote(token, "周报", "VOICE")
        StubServer.addNote(StubServer.login("13800000003"), "别人的周报", "VOICE")
        val vm = KnowledgeBaseViewModel()
        vm.refreshNotes(reset = true)
        titles(vm, setOf("周会纪要", "合同分析", "周报"))

        vm.keyword = "周"
        vm.refreshNotes(reset = true)
        titles(vm, setOf("周会纪要", "周报"))

        vm.keyword = ""
        vm.setFilter(ContentFilter.DOCUMENT, forceRefresh = true)
        titles(vm, setOf("合同分析"))
    }
}
