package com.solvenia.vv

import android.content.Context
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import app.voice.AuthTokenStore
import app.voice.CommercialVoiceCache
import app.voice.LimitsConfigManager
import app.voice.QuotaManager
import app.voice.TranscriptionManager
import app.voice.UserInfoCache
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.service.AzureSpeechService
import com.solvenia.vv.service.EventReportService
import java.time.Duration
import kotlinx.coroutines.cancel
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The frame every screen test shares: a fresh app against the stand-in server, and nothing of it left for the next test. */
object TestApp {
    /** Starts the stand-in server as the app's server. */
    fun start() {
        dropSingletons()
        // bound to this test's Application now, so a late call of an earlier test's work can't bind it to that one's
        AuthTokenStore.getInstance(RuntimeEnvironment.getApplication())
        System.setProperty("quicknote.api.base_url", "http://127.0.0.1:${StubServer.start(0)}/api/")
    }

    /** The privacy consent given and the onboarding seen, as after a first start. */
    fun pastConsent() = RuntimeEnvironment.getApplication().let { app ->
        app.getSharedPreferences("privacy_consent_prefs", Context.MODE_PRIVATE).edit().putBoolean("has_consent", true).commit()
        app.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE).edit().putBoolean("shown", true).commit()
    }

    /** Logs [phone] in at the stand-in server and keeps its token as the app's login; returns the token. */
    fun signIn(phone: String): String =
        StubServer.login(phone).also { AuthTokenStore.getInstance(RuntimeEnvironment.getApplication()).saveTokens(it, null) }

    /** Lets the background work started so far (its calls and their results on the main looper) finish. */
    fun settle() = repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /** Lets the background calls the test started finish against the server, then stops Koin. The server stays up
     *  until the next start, so a call still running doesn't fail and post its network toast into the next test's setup. */
    fun stop() {
        settle()
        System.clearProperty("quicknote.api.base_url")
        // The event reporter flushes every 30 s for as long as it lives and queues a failed send again: it ends with
        // its test, or its sends to the stopped server post network toasts into a later test's setup.
        GlobalContext.getOrNull()?.getOrNull<EventReportService>()?.scope?.cancel()
        stopKoin()
        // FileProvider keeps the first Application's folders by authority
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        dropSingletons()
        QuotaManager.initialized = false
        QuotaManager.abnormalSyncDone = false
    }

    /** Each test has a new Application: the singletons kept for an earlier one go. */
    private fun dropSingletons() {
        for (c in listOf(AuthTokenStore::class.java, TranscriptionManager::class.java, UserInfoCache::class.java, QuickNoteDatabase::class.java,
            LimitsConfigManager::class.java, CommercialVoiceCache::class.java, AzureSpeechService::class.java))
            c.declaredFields.first { it.name == "instance" || it.name == "INSTANCE" }.apply { isAccessible = true }.set(null, null)
        // the view-model factory keeps the Application it was first asked for: a later test's view models would use that one's files
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /** [get]'s value once it is not null, running the main looper meanwhile (advancing its clock by [step], if given); null after [ms]. */
    fun <T> waitFor(ms: Long = 10_000, step: Duration? = null, get: () -> T?): T? {
        val end = System.currentTimeMillis() + ms
        var v = get()
        while (v == null && System.currentTimeMillis() < end) {
            if (step == null) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(20)
            v = get()
        }
        return v
    }

    /** Waits until [check] holds, and fails the test if it never does. */
    fun waitUntil(check: () -> Boolean) = assertTrue(waitFor { true.takeIf { check() } } ?: false)
}
