/*
 * Applies the result of an avatar upload: it dismisses the shared loading dialog and resets
 * quotaLoaded. On an accepted response it pushes the new URL to the avatar view, the view model's
 * profile and preferences, then confirms with a toast.
 */
package app.personal

import android.app.Dialog
import android.widget.Toast
import app.voice.AvatarManager
import com.solvenia.vv.data.api.AvatarUploadResponse
import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.ui.personal.PersonalCenterFragment
import kotlin.jvm.internal.Ref
import retrofit2.Response

internal class AvatarUploadSuccessHandler(
    private val fragment: PersonalCenterFragment,
    private val response: Response<ApiResponse<AvatarUploadResponse>>,
    private val dialogRef: Ref.ObjectRef<Dialog?>
) {
    suspend operator fun invoke() {
        dialogRef.element?.dismiss()
        fragment.quotaLoaded = false
        if (!fragment.isAdded || fragment.binding == null) {
            return
        }
        // Both an HTTP error status and an empty body end in the plain failure toast.
        if (response.isSuccessful && response.body() != null) {
            val apiResponse = response.body()!!
            // The server's own code must also be 200; otherwise its message is shown.
            if (apiResponse.code == 200 && apiResponse.data != null) {
                val avatarUrl = apiResponse.data!!.avatarUrl
                AvatarManager.loadAvatar(fragment.requireContext(), avatarUrl, fragment.binding!!.ivAvatar, true)
                // Only an already loaded profile is updated; a null one stays null.
                fragment.viewModel.mutableProfile.value?.let {
                    fragment.viewModel.mutableProfile.value = it.copy(avatarUrl = avatarUrl)
                }
                fragment.userRepository.prefs.edit().putString("avatar_url", avatarUrl).apply()
                Toast.makeText(fragment.requireContext(), "头像上传成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(fragment.requireContext(), "头像上传失败: ${apiResponse.message}", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(fragment.requireContext(), "头像上传失败", Toast.LENGTH_SHORT).show()
        }
    }
}
