package com.solvenia.vv.ui.voice

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.voice.LimitsConfigManager
import com.solvenia.vv.TestApp
import com.solvenia.vv.data.model.LimitsConfig
import java.io.File
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The recording-file import screen refuses a file above the configured size limit before any upload. */
@RunWith(RobolectricTestRunner::class)
class RecordingFileImportTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn("13800000008")
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    @Test
    fun fileAboveTheSizeLimitIsRefused() {
        LimitsConfigManager.getInstance(app).saveConfig(LimitsConfig(maxRecordingFileSizeBytes = 1024 * 1024L)) // as the remote config sets it
        val file = File(app.cacheDir, "long.mp3").apply { writeBytes(ByteArray(2 * 1024 * 1024)) }
        val activity = Robolectric.buildActivity(RecordingFileActivity::class.java).setup().get()
        activity.pickLauncher.launch(Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"))
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).nextStartedActivity // the same picker start
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowToast.showedToast("文件过大，最大支持 1MB"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(StubServer.ossObjects.isEmpty())
    }
}
