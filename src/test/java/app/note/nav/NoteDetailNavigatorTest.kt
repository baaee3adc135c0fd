package app.note.nav

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.solvenia.vv.TestApp
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** A document note opens its analysis report; a file recording opens its progress page, which follows a running transcription to the result and asks to start an idle one. */
@RunWith(RobolectricTestRunner::class)
class NoteDetailNavigatorTest {
    @After
    fun tearDown() = TestApp.stop()

    @Test
    fun documentNoteOpensItsReport() {
        TestApp.start()
        TestApp.signIn("13800000012")
        TestApp.pastConsent()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val note = Note("7", "合同", "", NoteType.DOCUMENT, createdAt = 0, updatedAt = 0, metadata = mapOf("analysisStatus" to "completed"))
        NoteDetailNavigator.openNote(home, home.lifecycleScope, KoinJavaComponent.get(QuickNoteApiService::class.java), note) {}
        val next = TestApp.waitFor { shadowOf(home).nextStartedActivity?.takeIf { it.component?.className?.contains("document") == true } }!!
        assertEquals("com.solvenia.vv.ui.document.DocumentAnalysisReportActivity", next.component!!.className)
        assertEquals("7", next.getStringExtra("note_id"))
    }

    /** A file recording's note in [status] (null: no file on the server) opened from home: the progress page it opens. */
    private fun openFileRecording(status: String?): RecordingFileProgressActivity {
        TestApp.start()
        val token = TestApp.signIn("13800000012")
        TestApp.pastConsent()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val user = StubServer.addNote(token, "访谈录音", "VOICE").get("userId").asLong
        StubServer.ossObjects["b/a.mp3"] = "ID3 访谈内容"
        if (status != null) StubServer.recordingFiles["91"] = JsonObject().apply {
            addProperty("id", 91); addProperty("userId", user); addProperty("noteId", "8")
            addProperty("fileUrl", "http://127.0.0.1/api/oss/b/a.mp3"); addProperty("transcriptionStatus", status)
        }
        val note = Note("8", "访谈录音", "", NoteType.VOICE, createdAt = 0, updatedAt = 0, recordingType = "FILE", transcriptionStatus = status ?: "PENDING")
        NoteDetailNavigator.openNote(home, home.lifecycleScope, KoinJavaComponent.get(QuickNoteApiService::class.java), note) {}
        val progress = TestApp.waitFor { shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == RecordingFileProgressActivity::class.java.name } }!!
        return Robolectric.buildActivity(RecordingFileProgressActivity::class.java, progress).setup().get()
    }

    private fun assertOpensTheResult(page: RecordingFileProgressActivity) {
        val result = TestApp.waitFor(step = Duration.ofSeconds(1)) { shadowOf(page).nextStartedActivity }!!
        assertEquals(RecordingFileResultActivity::class.java.name, result.component!!.className)
        assertEquals("8", result.getStringExtra("note_id"))
    }

    @Test
    fun fileRecordingInTranscriptionFollowsItsProgress() = assertOpensTheResult(openFileRecording("TRANSCRIBING"))

    @Test
    fun uploadedFileRecordingAsksToStartTheTranscription() {
        val page = openFileRecording("UPLOADED")
        val prompt = TestApp.waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }!!
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertOpensTheResult(page)
        assertEquals("ID3 访谈内容", StubServer.transcripts["8"]!![0].get("text").asString)
    }

    @Test
    fun fileRecordingWhoseTranscriptionFailedIsTranscribedAgainOnRetry() {
        val page = openFileRecording("FAILED")
        StubServer.recordingFiles["91"]!!.addProperty("transcriptionJobId", "job-91")
        TestApp.waitFor { page.binding.btnRetry.takeIf { it.visibility == android.view.View.VISIBLE } }!!.performClick()
        assertOpensTheResult(page)
    }

    @Test
    fun fileRecordingMissingOnTheServerShowsTheError() {
        val page = openFileRecording(null)
        TestApp.waitUntil { page.binding.errorContainer.text.toString() == "获取文件信息失败" }
    }
}
