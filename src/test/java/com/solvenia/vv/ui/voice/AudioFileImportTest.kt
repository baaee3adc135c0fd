package com.solvenia.vv.ui.voice

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.config.ConfigManager
import app.voice.AudioFileUtils
import app.voice.AuthTokenStore
import com.google.gson.JsonObject
import com.solvenia.vv.R
import com.solvenia.vv.TestApp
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
import stubserver.StubServer

/** Import an audio file through the picker: it is uploaded, transcribed on the server and its segments shown. */
@RunWith(RobolectricTestRunner::class)
class AudioFileImportTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestApp.start()
        AuthTokenStore.getInstance(app).saveTokens(StubServer.login("13800000007"), null)
        // the remote config (with its OSS part) as the app's start fetches it
        kotlinx.coroutines.runBlocking { ConfigManager.getInstance(app).fetchRemote(true) }
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun <T> waitFor(get: () -> T?) = TestApp.waitFor(step = Duration.ofMillis(100), get = get)

    /** The picker, opened to go straight on to the progress page, with [file] chosen in the system file manager. */
    private fun pick(file: File): AudioFilePickActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val activity = Robolectric.buildActivity(AudioFilePickActivity::class.java,
            AudioFileUtils.createDefaultPickIntent(app, true, "会议")).setup().get()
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
        assertEquals("meeting", waitFor { result.binding.tvMeetingName.text.toString().takeIf { it == "meeting" } })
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
}
