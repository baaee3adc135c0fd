/*
 * Requests the current user's info through the service in activity.lazyDependency and returns the
 * Retrofit response unchecked; thrown network errors reach the caller.
 */
package app.payment

import com.solvenia.vv.data.model.User
import com.solvenia.vv.ui.payment.PaymentActivity

/** 获取当前用户信息 */
class FetchUserInfoJob(private val activity: PaymentActivity) {
    suspend fun run(): retrofit2.Response<com.solvenia.vv.data.remote.dto.ApiResponse<com.solvenia.vv.data.remote.dto.UserInfoDTO>> {
        val apiService = activity.lazyDependency.value
        return apiService.getCurrentUserInfo()
    }
}
