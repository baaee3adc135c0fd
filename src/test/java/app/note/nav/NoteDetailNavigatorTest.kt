package app.note.nav

import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.TestApp
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A document note opens its analysis report. */
@RunWith(RobolectricTestRunner::class)
class NoteDetailNavigatorTest {
    @After
    fun tearDown() = TestApp.stop()

    @Test
    fun documentNoteOpensItsReport() {
        TestApp.start()
        val app = RuntimeEnvironment.getApplication()
        TestApp.signIn("13800000012")
        TestApp.pastConsent()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val note = Note("7", "合同", "", NoteType.DOCUMENT, createdAt = 0, updatedAt = 0, metadata = mapOf("analysisStatus" to "completed"))
        NoteDetailNavigator.openNote(home, home.lifecycleScope, KoinJavaComponent.get(QuickNoteApiService::class.java), note) {}
        val next = TestApp.waitFor { shadowOf(home).nextStartedActivity?.takeIf { it.component?.className?.contains("document") == true } }!!
        assertEquals("com.solvenia.vv.ui.document.DocumentAnalysisReportActivity", next.component!!.className)
        assertEquals("7", next.getStringExtra("note_id"))
    }
}
