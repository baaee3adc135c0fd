package com.solvenia.vv.ui.video

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import app.voice.AuthTokenStore
import com.google.gson.JsonObject
import com.solvenia.vv.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer

/** Pick a video on the extraction screen: its audio track is written to an m4a and handed on, within the file quota. */
@RunWith(RobolectricTestRunner::class)
class VideoExtractAudioTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty("quicknote.api.base_url", "http://127.0.0.1:${StubServer.start(0)}/api/")
        AuthTokenStore.getInstance(app).saveTokens(StubServer.login("13800000003"), null)
    }

    @After
    fun tearDown() {
        System.clearProperty("quicknote.api.base_url")
        stopKoin()
        StubServer.stop()
        AuthTokenStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** A 90-second video with one AAC track, picked through the screen's upload card. */
    private fun pickVideo(): VideoExtractAudioActivity {
        val uri = Uri.fromFile(File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) })
        val source = DataSource.toDataSource(app, uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "90000")
        val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1).apply { setLong(MediaFormat.KEY_DURATION, 90_000_000L) }
        ShadowMediaExtractor.addTrack(source, format, ByteArray(3000) { it.toByte() })
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        val activity = Robolectric.buildActivity(VideoExtractAudioActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.card_upload_video).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).nextStartedActivity // the same picker start
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        return activity
    }

    private fun <T> waitFor(get: () -> T?): T? {
        val end = System.currentTimeMillis() + 10_000
        var v = get()
        while (v == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            v = get()
        }
        return v
    }

    @Test
    fun pickedVideoIsExtractedAndHandedOn() {
        val activity = pickVideo()
        val chooser = waitFor { shadowOf(activity).nextStartedActivity }!!
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(90, send.getIntExtra("duration_seconds", 0))
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.solvenia.vv.fileprovider", uri.authority)
        val out = File(File(app.cacheDir, "video_extracted"), uri.lastPathSegment!!)
        assertTrue(out.name.endsWith(".m4a") && out.length() > 0)
    }

    @Test
    fun userWithoutFileQuotaIsRefused() {
        // user 1 has used all but 10 s of the free 60 minutes of file quota this period
        StubServer.usage["u:1"] = JsonObject().apply {
            addProperty("periodStart", System.currentTimeMillis()); addProperty("voiceFileUsed", 3590L)
        }
        val activity = pickVideo()
        assertEquals(app.getString(R.string.video_extract_quota_insufficient, 10L), waitFor { ShadowToast.getTextOfLatestToast() })
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(File(app.cacheDir, "video_extracted").list().isNullOrEmpty())
    }
}
