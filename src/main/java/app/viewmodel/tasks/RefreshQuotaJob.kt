/*
 * Fetches quota info, using the account endpoint when logged in and the device-id endpoint
 * otherwise, and publishes it to the view model's quota state. HTTP failures and thrown exceptions
 * both end as an error message instead.
 */
package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.data.api.QuotaInfoResponse
import com.solvenia.vv.ui.viewmodel.RecordingFileViewModel

/**
 * 刷新配额信息。
 */
class RefreshQuotaJob(
    private val viewModel: RecordingFileViewModel,
) {
    suspend fun run() {
        try {
            val deviceId = viewModel.deviceIdProvider.getDeviceId()
            val response = if (viewModel.authTokenStore.isLoggedIn()) {
                viewModel.apiService.getQuotaInfo()
            } else {
                viewModel.apiService.getDeviceQuota(deviceId)
            }

            if (response.isSuccessful && response.body() != null) {
                val apiResponse = response.body()!!
                if (apiResponse.isSuccess()) {
                    val quota = apiResponse.data as QuotaInfoResponse?
                    if (quota != null) {
                        viewModel.mutableQuotaInfo.value = quota
                        Log.d("RecordingFileViewModel", "[刷新配额] 成功 - voiceUsed=${quota.voiceUsed}, voiceTotal=${quota.voiceTotal}, voiceFileUsed=${quota.voiceFileUsed}, voiceFileTotal=${quota.voiceFileTotal}")
                    }
                    // A successful body whose data is null also returns here, leaving the quota
                    // unchanged and reporting no error.
                    return
                }
            }

            // Reached on an HTTP failure, a null body or a body reporting failure; in the last
            // case response.message() is the HTTP status text, not the body's error.
            Log.e("RecordingFileViewModel", "[刷新配额] 失败 - code=${response.code()}, message=${response.message()}")
            viewModel.mutableErrorMessage.value = "刷新配额失败: ${response.message()}"
        } catch (e: Exception) {
            Log.e("RecordingFileViewModel", "[刷新配额] 异常", e)
            viewModel.mutableErrorMessage.value = "刷新配额失败: ${e.message}"
        }
    }
}
