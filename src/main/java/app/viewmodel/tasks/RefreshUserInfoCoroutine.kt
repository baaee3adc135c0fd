/*
 * Refreshes the current user into selectedPatient: a logged-out state clears it, while a
 * successful response is copied in with defaults for missing fields.
 */
package app.viewmodel.tasks

import com.solvenia.vv.data.remote.dto.UserInfoDTO
import com.solvenia.vv.ui.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

class RefreshUserInfoCoroutine(val viewModel: MainViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (!viewModel.repository.isLoggedIn()) {
                viewModel.selectedPatient.value = null
                return
            }
            // A failed or unsuccessful response, or any exception, leaves the previous
            // selectedPatient value in place.
            val response = viewModel.apiService.getCurrentUserInfo()
            if (response.isSuccessful && response.body() != null) {
                val apiResponse = response.body()!!
                if (apiResponse.isSuccess() && apiResponse.data != null) {
                    val userInfoDTO = apiResponse.data!!
                    // A null phone number or nickname becomes an empty string, a null memberType
                    // becomes FREE, and the last field is always null.
                    viewModel.selectedPatient.value = UserInfoDTO(userInfoDTO.id, userInfoDTO.phoneNumber ?: "", userInfoDTO.nickname ?: "", userInfoDTO.avatarUrl, userInfoDTO.memberType ?: "FREE", userInfoDTO.memberExpireTime, null)
                }
            }
        } catch (e: Exception) {
        }
    }
}
