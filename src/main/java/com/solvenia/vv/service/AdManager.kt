/*
 * Gates and drives the GroMore splash ad. isChannelAllowed and isProSubscriber tell whether ads
 * are turned off for the install channel or for a paid member. initSdk initialises the SDK once
 * and starts it, and loadSplashAd requests a splash sized to the screen into a container. The
 * start result reaches pendingCallbacks through flushCallbacks, which posts each callback to the
 * main thread. All state lives in this singleton: the two volatile flags, the callback queue and
 * the main-thread handler, which also runs the splash timeout.
 */
package com.solvenia.vv.service

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import com.bytedance.hume.readapk.HumeSDK
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import com.solvenia.vv.QuickNoteApplication
import com.solvenia.vv.data.model.SubscriptionType
import app.config.ConfigManager
import org.json.JSONObject
import app.voice.UserInfoCache
import java.util.Locale
import kotlin.jvm.internal.Ref

object AdManager {

    private const val TAG = "GroMoreAdManager"

    /**
     * Set only after TTAdSdk.init returns. isStarted becomes true only when start() succeeds.
     * Both are volatile because the start callback can update them from another thread.
     */
    @Volatile var isInitialized: Boolean = false
    @Volatile var isStarted: Boolean = false
    /**
     * Main-looper handler used to deliver SDK-start callbacks and to run or cancel the splash
     * timeout; SplashAdResultHandler cancels timeouts through it too.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    // Callbacks waiting for the SDK start result
    val pendingCallbacks = mutableListOf<(Boolean) -> Unit>()

    // Returns true when the current install channel is listed in the configured ad-disabled channels.
    fun isChannelAllowed(context: Context, configManager: ConfigManager): Boolean {
        val disabled = configManager.getAdDisabledChannels()
        // A blank setting means no channel is disabled, so the channel is never resolved.
        if (disabled.isBlank()) return false
        // Channel source: the application instance; otherwise HumeSDK, then the "event_report"
        // preferences, then the UMENG_CHANNEL meta-data. Fallback channels get a "ly-" prefix.
        val app = context.applicationContext as? QuickNoteApplication
        val current: String
        if (app != null) {
            // The application's channel is used as-is, without the "ly-" prefix; the match below
            // strips that prefix from both sides, so either form matches.
            current = app.umengChannel
        } else {
            var rawChannel: String? = null
            try {
                rawChannel = HumeSDK.getChannel(context)
            } catch (_: Exception) {}
            if (rawChannel.isNullOrBlank()) {
                rawChannel = context.getSharedPreferences("event_report", Context.MODE_PRIVATE)
                    .getString("channel", null)
                // Only null or empty falls through here, so a whitespace-only preference value is
                // kept.
                if (rawChannel.isNullOrEmpty()) {
                    rawChannel = try {
                        val appInfo = context.packageManager.getApplicationInfo(
                            context.packageName, PackageManager.GET_META_DATA
                        )
                        appInfo.metaData?.getString("UMENG_CHANNEL")?.takeIf { it.isNotEmpty() } ?: "guanfang"
                    } catch (_: Exception) {
                        "guanfang"
                    }
                }
            }
            val channel = rawChannel ?: ""
            // For example, "abc" becomes "ly-abc", while "ly-abc" stays unchanged.
            current = if (channel.startsWith("ly-")) channel else "ly-$channel"
        }
        // For example, " ly-a, b ,," splits into ["ly-a", "b"], and empty pieces are dropped.
        val entries = disabled.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        return entries.any { entry ->
            val channel = current.trim().lowercase(Locale.ROOT)
            val target = entry.trim().lowercase(Locale.ROOT)
            // For example, current "ly-Store" and entry "store" differ after lowercasing, but both
            // become "store" once the prefix is removed, so the channel counts as disabled.
            channel.isNotEmpty() && target.isNotEmpty() &&
                (channel == target || channel.removePrefix("ly-") == target.removePrefix("ly-"))
        }
    }

    fun isProSubscriber(context: Context): Boolean {
        // Null or any other stored value counts as FREE.
        val memberType = when (UserInfoCache.getInstance(context).prefs.getString("member_type", null)) {
            "PROFESSIONAL" -> SubscriptionType.PROFESSIONAL
            "FLAGSHIP" -> SubscriptionType.FLAGSHIP
            else -> SubscriptionType.FREE
        }
        return memberType != SubscriptionType.FREE
    }

    /**
     * After a successful init this returns at once. If init throws, isInitialized stays false, so
     * a later call tries again.
     */
    fun initSdk(context: Context) {
        if (isInitialized) return
        try {
            // The local site_config asset is used as custom local mediation config when it can be read.
            val customLocalConfig = readSiteConfig(context)
            // Without a readable asset, the default mediation config is used.
            val mediationConfig = if (customLocalConfig != null) {
                MediationConfig.Builder()
                    .setCustomLocalConfig(customLocalConfig)
                    .build()
            } else {
                MediationConfig.Builder().build()
            }

            val config = TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .appName(context.applicationInfo.loadLabel(context.packageManager).toString())
                .debug(false)
                .useMediation(true)
                .customController(UserPrivacyController(
                    mapOf("installUninstallListen" to "0")
                ))
                .setMediationConfig(mediationConfig)
                .build()

            TTAdSdk.init(context, config)
            // The flag is set before the start result is known, so a failed start still makes
            // later initSdk calls return early and start is not retried.
            isInitialized = true
            if (isInitialized && !isStarted) {
                TTAdSdk.start(object : TTAdSdk.Callback {
                    override fun success() {
                        isStarted = true
                        // isStarted is set before the flush, so queued callbacks already see it as
                        // true.
                        flushCallbacks(true)
                    }
                    override fun fail(code: Int, msg: String?) {
                        Log.e(TAG, "GroMore TTAdSdk.start() FAIL code=$code msg=$msg")
                        // Queued callbacks receive false, and isStarted stays false.
                        flushCallbacks(false)
                    }
                })
            }
        } catch (e: Exception) {
            Log.e(TAG, "GroMore SDK init 失败", e)
        }
    }

    // Returns null if the asset is missing or not valid JSON.
    fun readSiteConfig(context: Context): JSONObject? {
        return try {
            // The whole asset is read as UTF-8 text; use closes the reader even on failure.
            val raw = context.assets.open("site_config_5828387").bufferedReader(Charsets.UTF_8).use { it.readText() }
            JSONObject(raw)
        } catch (e: Exception) {
            null
        }
    }

    fun flushCallbacks(sdkReady: Boolean) {
        synchronized(pendingCallbacks) {
            for (cb in pendingCallbacks) {
                // Callbacks run later on the main thread, outside the lock, and the list is
                // cleared so each callback gets exactly one result.
                mainHandler.post { cb(sdkReady) }
            }
            pendingCallbacks.clear()
        }
    }

    // A 12-second hard timeout skips the splash; the SDK request itself times out after 5 seconds.
    @Suppress("DEPRECATION")
    fun loadSplashAd(
        activity: Activity,
        container: ViewGroup,
        onSuccess: () -> Unit,
        onSkip: () -> Unit
    ) {
        // Shared by the timeout, onceSkip and the catch block, so onSkip runs at most once per
        // call.
        val handled = Ref.BooleanRef()
        val timeoutRunnable = Runnable {
            if (!handled.element) {
                handled.element = true
                onSkip()
            }
        }
        try {
            // The timeout is posted before the SDK request, so it also covers the case where the
            // request never calls back.
            mainHandler.postDelayed(timeoutRunnable, 12_000L)

            val onceSkip = {
                if (!handled.element) {
                    handled.element = true
                    // The pending timeout is removed so it does not fire after this skip.
                    mainHandler.removeCallbacks(timeoutRunnable)
                    onSkip()
                }
            }

            // The height adds the status bar to the display height. For example, 1080x2200 px with
            // an 80 px bar gives 1080x2280.
            val screenSize = {
                val dm = activity.resources.displayMetrics
                val statusBarId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
                val statusBar = if (statusBarId > 0) activity.resources.getDimensionPixelSize(statusBarId) else 0
                val w = dm.widthPixels
                val h = dm.heightPixels + statusBar
                w to h
            }()

            val mediationSplashRequestInfo = PangleSplashRequestInfo()

            val adSlot = AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setImageAcceptedSize(screenSize.first, screenSize.second)
                .setExpressViewAcceptedSize(
                    screenSize.first / activity.resources.displayMetrics.density,
                    screenSize.second / activity.resources.displayMetrics.density
                )
                .setMediationAdSlot(
                    MediationAdSlot.Builder()
                        .setMediationSplashRequestInfo(mediationSplashRequestInfo)
                        .build()
                )
                .build()

            val splashAd = TTAdSdk.getAdManager().createAdNative(activity)
            // The callback gets the guarded onceSkip instead of the raw onSkip; 5000 is the SDK's
            // own load timeout.
            splashAd.loadSplashAd(adSlot, SplashAdCallback(activity, container, onSuccess, onceSkip), 5000)
        } catch (e: Exception) {
            Log.e(TAG, "开屏广告加载异常，直接跳过", e)
            // The timeout is cancelled here, so a thrown setup skips at once rather than after 12
            // seconds.
            mainHandler.removeCallbacks(timeoutRunnable)
            if (!handled.element) {
                handled.element = true
                onSkip()
            }
        }
    }
}
