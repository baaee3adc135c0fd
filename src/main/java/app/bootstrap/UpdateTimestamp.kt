/*
 * For a logged-in user who has a device id, asks the server to update the user and device
 * timestamp. A logged-out user or a missing id returns early. Responses and exceptions are both
 * ignored, so this call never fails its caller.
 */
package app.bootstrap

import app.voice.AuthTokenStore
import app.voice.QuotaManager
import com.solvenia.vv.QuickNoteApplication
import kotlin.LazyThreadSafetyMode

internal suspend fun updateTimestamp(application: QuickNoteApplication) {
    try {
        val userManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AuthTokenStore.getInstance(application)
        }
        val quotaManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            QuotaManager(application)
        }
        val apiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VoiceApiClient.service
        }
        
        // 只有已登录用户才更新时间戳
        if (!userManager.isLoggedIn()) return
        val deviceId = quotaManager.getDeviceId() ?: return
        
        // The device id is the only argument, so the server is left to link it to the logged-in
        // user.
        val response = apiService.updateUserAndDeviceTimestamp(deviceId)
        if (response.isSuccessful) {
            // 静默更新，不打印日志
        } else {
            response.code()
        }
    } catch (e: Exception) {
        // 静默处理异常
    }
}
