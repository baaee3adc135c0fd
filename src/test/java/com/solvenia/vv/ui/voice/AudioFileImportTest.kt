package com.solvenia.vv.ui.voice

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.ConfigManager
import app.voice.AudioFileUtils
import app.voice.LimitsConfigManager
import com.google.gson.JsonObject
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
import com.solvenia.vv.data.model.LimitsConfig
import com.solvenia.vv.ui.MainActivity
import java.io.File
import java.time.Duration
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer

/** Import an audio file through the picker (its list or the file manager; also from the recording tab): it is uploaded, transcribed on the server and its segments shown; quota and length limits refuse it. */
@RunWith(RobolectricTestRunner::class)
class AudioFileImportTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn("13800000007")
        // the remote config (with its OSS part) as the app's start fetches it
        kotlinx.coroutines.runBlocking { ConfigManager.getInstance(app).fetchRemote(true) }
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun <T> waitFor(get: () -> T?) = TestApp.waitFor(step = Duration.ofMillis(100), get = get)

    /** The picker, opened by [intent] (to go straight on to the progress page), with [file] chosen in the system file manager. */
    private fun pick(file: File, intent: Intent = AudioFileUtils.createDefaultPickIntent(app, true, "会议")): AudioFilePickActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val activity = Robolectric.buildActivity(AudioFilePickActivity::class.java, intent).setup().get()
        activity.onOpenFileManager()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).nextStartedActivity // the same picker start
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return activity
    }

    @Test
    fun importedFileIsTranscribedIntoSegments() {
        val file = File(app.cacheDir, "meeting.mp3").apply { writeText("ID3 " + "a".repeat(60) + "第二段内容") }
        val picker = pick(file)
        val toProgress = waitFor { shadowOf(picker).nextStartedActivity }!!
        val progress = Robolectric.buildActivity(RecordingFileProgressActivity::class.java, toProgress).setup().get()
        assertEquals("meeting.mp3", progress.findViewById<TextView>(R.id.tv_file_name).text.toString())
        val toResult = waitFor { shadowOf(progress).nextStartedActivity }!!
        assertEquals(RecordingFileResultActivity::class.java.name, toResult.component!!.className)
        val result = Robolectric.buildActivity(RecordingFileResultActivity::class.java, toResult).setup().get()
        assertTrue(waitFor { result.binding.rvTranscription.adapter?.takeIf { it.itemCount == 2 } } != null)
        result.binding.rvTranscription.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        val row = result.binding.rvTranscription.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("第二段内容", row.findViewById<TextView>(R.id.tvText).text.toString())
        // a file's segments start at offsets, not clock times: none is shown
        assertEquals(android.view.View.GONE, row.findViewById<TextView>(R.id.tvTime).visibility)
        assertEquals("meeting", waitFor { result.binding.tvMeetingName.text.toString().takeIf { it == "meeting" } })
    }

    @Test
    fun failedTranscriptionIsRetriedToItsResult() {
        StubServer.transcribeFailures = 1
        val picker = pick(File(app.cacheDir, "retry.mp3").apply { writeText("ID3 retry") })
        val progress = Robolectric.buildActivity(RecordingFileProgressActivity::class.java, waitFor { shadowOf(picker).nextStartedActivity }!!).setup().get()
        val retry = waitFor { progress.binding.btnRetry.takeIf { it.visibility == View.VISIBLE } }!!
        repeat(4) { progress.showFailure() } // status reads that failed in a row before the retry
        retry.performClick()
        progress.showFailure() // one after it: the new run reads again
        assertEquals(View.GONE, progress.binding.errorContainer.visibility)
        assertEquals(RecordingFileResultActivity::class.java.name, waitFor { shadowOf(progress).nextStartedActivity }!!.component!!.className)
    }

    @Test
    fun importLeftBeforeItsTranscriptionIsStartedFromHome() {
        StubServer.transcribeFailures = 1
        val picker = pick(File(app.cacheDir, "later.mp3").apply { writeText("ID3 later") })
        val progress = Robolectric.buildActivity(RecordingFileProgressActivity::class.java, waitFor { shadowOf(picker).nextStartedActivity }!!).setup().get()
        waitFor { progress.binding.btnRetry.takeIf { it.visibility == View.VISIBLE } }!!
        TestApp.pastConsent()
        val home = Robolectric.buildActivity(com.solvenia.vv.ui.MainActivity::class.java).setup().get()
        waitFor { home.noteAdapter.currentList.firstOrNull() }
        val rv = home.binding.rvNotes.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val reopened = waitFor { shadowOf(home).nextStartedActivity }!!
        assertEquals(RecordingFileProgressActivity::class.java.name, reopened.component!!.className)
        assertTrue(reopened.getBooleanExtra("should_prompt_start", false))
    }

    @Test
    fun userWithoutFileQuotaIsRefused() {
        StubServer.usage["u:1"] = JsonObject().apply {
            addProperty("periodStart", System.currentTimeMillis()); addProperty("voiceFileUsed", 3590L)
        }
        val picker = pick(File(app.cacheDir, "memo.mp3").apply { writeText("ID3 memo") })
        assertTrue(waitFor { ShadowDialog.getLatestDialog() } != null)
        assertNull(shadowOf(picker).nextStartedActivity)
        assertTrue(StubServer.ossObjects.isEmpty())
    }

    @Test
    fun recordingTabUploadImportsWithItsScenario() {
        TestApp.pastConsent()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.binding.ivHomeCardTts.performClick()
        val tabs = Robolectric.buildActivity(VoiceRecordActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        tabs.binding.tabLayout.getTabAt(0)!!.select()
        val voice = waitFor { tabs.voiceNoteFragment?.view }!!
        voice.findViewById<View>(R.id.btn_scenario_meeting).performClick()
        voice.findViewById<View>(R.id.btn_upload_audio).performClick()
        val toPicker = shadowOf(tabs).nextStartedActivityForResult.intent
        shadowOf(tabs).nextStartedActivity // the same picker start
        val picker = pick(File(app.cacheDir, "class.mp3").apply { writeText("ID3 class") }, toPicker)
        assertEquals("会议记录", waitFor { shadowOf(picker).nextStartedActivity }!!.getStringExtra("transcription_scenario"))
    }

    @Test
    fun fileLongerThanTheLimitIsRefused() {
        LimitsConfigManager.getInstance(app).saveConfig(LimitsConfig(maxRecordingFileDurationSeconds = 60L)) // as the remote config sets it
        val file = File(app.cacheDir, "lecture.mp3").apply { writeText("ID3 lecture") }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)), MediaMetadataRetriever.METADATA_KEY_DURATION, "150000")
        val picker = pick(file)
        TestApp.waitUntil { ShadowToast.showedToast("录音文件过长（2分钟），最大支持1分钟") }
        assertNull(shadowOf(picker).nextStartedActivity)
        assertTrue(StubServer.ossObjects.isEmpty())
    }

    /** The device's audio library: one file, voice.m4a under Music/. */
    class MediaLibrary : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply {
                val row = mapOf("_id" to 7L, "_display_name" to "voice.m4a", "duration" to 5000L, "_size" to 9L, "date_added" to 0L, "relative_path" to "Music/")
                addRow(projection!!.map { row[it] })
            }
        override fun getType(uri: Uri) = "audio/mp4"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun fileChosenFromThePickersListIsImported() {
        Robolectric.setupContentProvider(MediaLibrary::class.java, "media")
        val uri = Uri.parse("content://media/external/audio/media/7")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val picker = Robolectric.buildActivity(AudioFilePickActivity::class.java, AudioFileUtils.createDefaultPickIntent(app, true, "会议")).setup().get()
        assertEquals(View.GONE, picker.processingOverlay.visibility) // nothing is processed yet
        val list = waitFor { picker.supportFragmentManager.fragments.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.takeIf { it.adapter?.itemCount == 1 } }!!
        list.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(uri.toString(), waitFor { shadowOf(picker).nextStartedActivity }!!.getStringExtra("file_uri"))
    }
}
