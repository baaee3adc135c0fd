package app.viewmodel.tasks

import com.bumptech.glide.g_2
import kotlin.coroutines.cancellation.CancellationException
import com.solvenia.vv.ui.viewmodel.PersonalCenterViewModel

/**
 * 加载当前用户信息
 */
class UserInfoLoader(private val viewModel: PersonalCenterViewModel) {
    /**
     * loadingState is true only while this request runs; the finally block resets it on every exit
     * path, including errors.
     */
    suspend fun load() {
        try {
            viewModel.loadingState.value = true
            val response =
                viewModel.lazyApi.value.getCurrentUserInfo()

            if (response.isSuccessful && response.body() != null) {
                val res = response.body()!!
                if (res.code == 200 && res.data != null) {
                    viewModel.mutableProfile.value = g_2.r(res.data!!)
                } else {
                    // Failures are reported through mutableNickname, and mutableProfile keeps its
                    // previous value.
                    viewModel.mutableNickname.value = "加载用户信息失败: ${res.message}"
                }
            } else {
                viewModel.mutableNickname.value = "加载用户信息失败"
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            viewModel.mutableNickname.value = "加载用户信息失败：${e.message}"
        } finally {
            viewModel.loadingState.value = false
        }
    }
}
