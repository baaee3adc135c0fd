/*
 * Reports device info to the server for logged-out users, or for any user when force is true. It
 * collects the device id, the cached OAID and the hardware, network and channel fields into one
 * DeviceInfoRequest and posts it. A successful response whose request carried a non-empty OAID
 * sets the application's oaidReported flag. Every exception is caught and dropped, so callers
 * never see a failure.
 */
package app.bootstrap

import android.os.Build
import app.voice.AuthTokenStore
import app.voice.QuotaManager
import com.bumptech.glide.f_2
import com.solvenia.vv.QuickNoteApplication
import com.solvenia.vv.data.remote.dto.DeviceInfoRequest
import kotlin.LazyThreadSafetyMode

internal suspend fun reportDeviceInfo(application: QuickNoteApplication, force: Boolean) {
    try {
        // Each dependency is built only when first read. When force is true, the && below
        // short-circuits, so the token store is never created.
        val userManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AuthTokenStore.getInstance(application)
        }
        val apiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VoiceApiClient.service
        }
        val quotaManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            QuotaManager(application)
        }
        
        // 只有未登录用户才上报设备信息，或者强制上报
        if (!force && userManager.isLoggedIn()) return
        
        // Without a device id, nothing is sent and the function returns early.
        val deviceId = quotaManager.getDeviceId() ?: return
        
        // 从缓存获取OAID
        val oaid = QuickNoteApplication.cachedOaid
        
        // 获取IP
        val ip = f_2.j()
        
        // 获取设备型号
        val deviceModel = f_2.h()
        
        f_2.k()
        val request = DeviceInfoRequest(
            deviceId = deviceId,
            platform = "Android",
            osVersion = f_2.f(application),
            deviceModel = deviceModel,
            screenWidth = f_2.o(application),
            screenHeight = f_2.n(application),
            ip = ip,
            carrier = f_2.m(application),
            deviceBrand = f_2.p(),
            manufacturer = Build.MANUFACTURER,
            oaid = oaid,
            channel = application.umengChannel,
            networktype = f_2.i(application)
        )
        request.deviceModel
        request.deviceBrand
        request.channel
        request.ip
        val response = apiService.reportDeviceInfo(request)
        if (response.isSuccessful) {
            request.oaid
            // The flag is set only once, and only when the OAID that was sent is non-empty, so an
            // empty OAID leaves it false and a later report can set it.
            if (!QuickNoteApplication.oaidReported) {
                val oaidValue = request.oaid
                if (!oaidValue.isNullOrEmpty()) {
                    QuickNoteApplication.oaidReported = true
                }
            }
        } else {
            response.code()
            response.message()
        }
    } catch (e: Exception) {
    }
}
