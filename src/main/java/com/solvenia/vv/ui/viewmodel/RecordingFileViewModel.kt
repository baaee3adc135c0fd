/*
 * Works out how many voice-file uses remain. When logged out, fetchRemainingQuota asks the device
 * quota endpoint using QuotaManager's user id; when logged in, it asks the account endpoint. It
 * publishes the result to quotaInfo and returns total minus used, floored at zero.
 * hasRemainingQuota reduces that to yes or no, and every failure counts as zero.
 */
package com.solvenia.vv.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.api.QuotaInfoResponse
import org.koin.java.KoinJavaComponent
import app.voice.AuthTokenStore
import app.voice.QuotaManager

class RecordingFileViewModel(application: Application) : AndroidViewModel(application) {
    
    // 依赖
    val apiService: QuickNoteApiService = KoinJavaComponent.get(QuickNoteApiService::class.java)
    val deviceIdProvider = QuotaManager(application)
    val authTokenStore = AuthTokenStore.getInstance(application)
    
    // LiveData用于通知UI状态变化
    val mutableQuotaInfo = MutableLiveData<QuotaInfoResponse?>()
    val quotaInfo: LiveData<QuotaInfoResponse?> = mutableQuotaInfo
    
    val mutableErrorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = mutableErrorMessage
    
    /**
     * 获取剩余配额次数
     * @return 剩余配额次数（total - used），如果查询失败则返回 0
     */
    suspend fun fetchRemainingQuota(): Int {
        // Any exception returns 0 and sets errorMessage; because both LiveData writes use .value,
        // this must run on the main thread.
        return try {
            val userId = deviceIdProvider.getUserId()
            val isLoggedIn = authTokenStore.isLoggedIn()
            
            val response = if (!isLoggedIn) {
                apiService.getDeviceQuota(userId)
            } else {
                apiService.getQuotaInfo()
            }
            
            // The call needs both HTTP success and a body reporting success; otherwise it returns
            // 0 without an error message.
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val quotaInfo = response.body()?.data
                if (quotaInfo != null) {
                    mutableQuotaInfo.value = quotaInfo
                }
                // 计算剩余配额：total - used
                val total = quotaInfo?.voiceFileTotal ?: 0L
                val used = quotaInfo?.voiceFileUsed ?: 0L
                // Missing totals count as 0, and a negative difference is clamped, so total 10
                // with 12 used returns 0.
                return (total - used).coerceAtLeast(0L).toInt()
            }
            0
        } catch (e: Exception) {
            // 查询异常时返回 0
            mutableErrorMessage.value = "获取配额信息失败: ${e.message}"
            0
        }
    }
    
    /**
     * 检查是否还有剩余配额
     * @return true表示还有剩余配额，false表示配额已耗尽
     */
    suspend fun hasRemainingQuota(): Boolean {
        // A failed or exceptional query returns false, the same as an exhausted quota.
        return fetchRemainingQuota() > 0
    }
}
