package com.solvenia.vv.ui.video

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import app.config.ConfigManager
import android.widget.EditText
import com.google.gson.JsonObject
import com.solvenia.vv.TestApp
import com.sun.net.httpserver.HttpServer
import com.solvenia.vv.R
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import java.io.File
import java.net.InetSocketAddress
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
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer

/** Pick a video on the extraction screen: its audio track is written to an m4a and handed on to the import, within the file quota. */
@RunWith(RobolectricTestRunner::class)
class VideoExtractAudioTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn("13800000003")
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    /** A 90-second video with one AAC track, picked through the screen's upload card. */
    private fun pickVideo(): VideoExtractAudioActivity {
        val uri = Uri.fromFile(File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) })
        addVideo(uri)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        val activity = Robolectric.buildActivity(VideoExtractAudioActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.card_upload_video).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).nextStartedActivity // the same picker start
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        return activity
    }

    /** The shadow media classes read a 90-second AAC track from the file at [uri]. */
    private fun addVideo(uri: Uri) {
        val source = DataSource.toDataSource(app, uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "90000")
        val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1).apply { setLong(MediaFormat.KEY_DURATION, 90_000_000L) }
        ShadowMediaExtractor.addTrack(source, format, ByteArray(3000) { it.toByte() })
    }

    private fun <T> waitFor(get: () -> T?) = TestApp.waitFor(get = get)

    @Test
    fun pickedVideoIsExtractedAndHandedOn() {
        val activity = pickVideo()
        val toImport = waitFor { shadowOf(activity).nextStartedActivity }!!
        assertEquals(RecordingFileProgressActivity::class.java.name, toImport.component!!.className)
        assertEquals(90, toImport.getIntExtra("file_duration", 0))
        val uri = Uri.parse(toImport.getStringExtra("file_uri"))
        assertEquals("com.solvenia.vv.fileprovider", uri.authority)
        val out = File(File(app.cacheDir, "video_extracted"), uri.lastPathSegment!!)
        assertTrue(out.name.endsWith(".m4a") && out.length() > 0)
        // the import uploads and transcribes the extracted audio, then opens its result
        kotlinx.coroutines.runBlocking { ConfigManager.getInstance(app).fetchRemote(true) }
        val progress = Robolectric.buildActivity(RecordingFileProgressActivity::class.java, toImport).setup().get()
        val result = TestApp.waitFor(step = java.time.Duration.ofMillis(100)) { shadowOf(progress).nextStartedActivity }!!
        assertEquals(RecordingFileResultActivity::class.java.name, result.component!!.className)
        assertTrue(result.getBooleanExtra("from_video_extract", false)) // kept with the note: its export offers subtitles
    }

    @Test
    fun userWithoutFileQuotaIsRefused() {
        // user 1 has used all but 10 s of the free 60 minutes of file quota this period
        StubServer.usage["u:1"] = JsonObject().apply {
            addProperty("periodStart", System.currentTimeMillis()); addProperty("voiceFileUsed", 3590L)
        }
        val activity = pickVideo()
        TestApp.waitUntil { ShadowToast.showedToast(app.getString(R.string.video_extract_quota_insufficient, 10L)) } // an earlier test's late network toast may come first
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(File(app.cacheDir, "video_extracted").list().isNullOrEmpty())
    }

    @Test
    fun linkedVideoIsDownloadedThenExtracted() {
        val video = ByteArray(5000) { it.toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/v/clip.mp4") { it.sendResponseHeaders(200, video.size.toLong()); it.responseBody.use { b -> b.write(video) } }
            start()
        }
        // the download is named by the time it starts: the media shadows know each name of the next 20 s
        val dir = File(app.cacheDir, "video_download")
        val now = System.currentTimeMillis()
        for (t in now until now + 20_000) addVideo(Uri.fromFile(File(dir, "dl_$t.mp4")))
        val activity = Robolectric.buildActivity(VideoExtractAudioActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.btn_link_import).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        (dialog.findViewById<android.view.ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText).setText("http://127.0.0.1:${server.address.port}/v/clip.mp4")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val toImport = waitFor { shadowOf(activity).nextStartedActivity }
        server.stop(0)
        assertEquals(90, toImport!!.getIntExtra("file_duration", 0))
        assertTrue(dir.list().isNullOrEmpty())
    }
}
