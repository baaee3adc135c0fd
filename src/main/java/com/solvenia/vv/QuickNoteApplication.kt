package com.solvenia.vv

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import app.bootstrap.ActivityLifecycleObserver
import app.bootstrap.AppStartupTask
import app.bootstrap.CommercialVoicesLoader
import app.bootstrap.UserInfoLoader
import app.bootstrap.reportDeviceInfo
import app.bootstrap.updateTimestamp
import app.config.ConfigManager
import com.bytedance.hume.readapk.HumeSDK
import com.solvenia.vv.di.appModule
import com.solvenia.vv.service.AdManager
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class QuickNoteApplication : Application() {
    // Install channel: HumeSDK, then the "event_report" preference, then the UMENG_CHANNEL
    // meta-data, with the "ly-" prefix that AdManager compares against
    val umengChannel: String by lazy {
        val raw = try { HumeSDK.getChannel(this) } catch (_: Exception) { null }.takeUnless { it.isNullOrBlank() }
            ?: getSharedPreferences("event_report", Context.MODE_PRIVATE).getString("channel", null).takeUnless { it.isNullOrEmpty() }
            ?: try {
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    .metaData?.getString("UMENG_CHANNEL")?.takeIf { it.isNotEmpty() }
            } catch (_: Exception) { null } ?: "guanfang"
        if (raw.startsWith("ly-")) raw else "ly-$raw"
    }

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@QuickNoteApplication)
            modules(appModule)
        }
        registerActivityLifecycleCallbacks(ActivityLifecycleObserver())
        // Work that needs the user's consent waits for it (MainActivity's privacy dialog)
        if (getSharedPreferences("privacy_consent_prefs", Context.MODE_PRIVATE).getBoolean("has_consent", false)) {
            onPrivacyGranted()
        }
    }

    fun onPrivacyGranted() {
        val appId = ConfigManager.getInstance(this).getWechatConfig().appId
        wxApi = WXAPIFactory.createWXAPI(this, appId, true).also { it.registerApp(appId) }
        AdManager.initSdk(this)
        appScope.launch {
            AppStartupTask(this@QuickNoteApplication).run()
            CommercialVoicesLoader(this@QuickNoteApplication).load()
            UserInfoLoader(this@QuickNoteApplication).load()
            reportDeviceInfo(this@QuickNoteApplication, false)
            updateTimestamp(this@QuickNoteApplication)
        }
    }

    companion object {
        @JvmStatic
        var wxApi: IWXAPI? = null

        @JvmStatic
        var cachedOaid: String? = null

        @JvmStatic
        var oaidReported: Boolean = false
    }
}
