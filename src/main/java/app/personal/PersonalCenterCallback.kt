/*
 * A single callable observer that handles several personal-center results, where kind decides what
 * type p1 must hold and what the fragment does with it. Kind 0 expects a nullable User, kind 1 a
 * Boolean, kind 2 a nullable Pair of note id and scenario, and every other kind a Throwable.
 * Nothing checks that the value matches kind, so a mismatch throws ClassCastException. Each branch
 * works directly on the fragment's repositories, view model or views, so it must run while the
 * fragment is attached.
 */
package app.personal

import android.content.Intent
import android.widget.Toast
import app.voice.AvatarManager
import com.solvenia.vv.data.model.User
import com.solvenia.vv.ui.personal.PersonalCenterFragment
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

class PersonalCenterCallback(private val fragment: PersonalCenterFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val user = p1 as User?
                if (!fragment.authRepository.isLoggedIn()) {
                    fragment.showLoggedOutState()
                    return
                }
                if (user != null) {
                    fragment.userRepository.saveUser(user)
                    fragment.showUser(user)
                } else {
                    // If the user is null while logged in, only the avatar is loaded, with a null
                    // source; other fields are left as they were.
                    val context = fragment.requireContext()
                    // binding!! requires the view to exist and throws if it is called after the
                    // view is destroyed.
                    val avatarView = fragment.binding!!.ivAvatar
                    AvatarManager.loadAvatar(context, null, avatarView, false)
                }
            }
            1 -> {
                val bool = p1 as Boolean
                // Only true acts. False, including the reset written below, does nothing, so the
                // reset cannot trigger navigation again.
                if (bool) {
                    fragment.showLoggedOutState()
                    fragment.navigateToLogin()
                    // Acted on once, as kind 2 does: a later Me view doesn't send the user to login again
                    fragment.viewModel.mutableIsVerified.value = false
                }
            }
            2 -> {
                val pair = p1 as Pair<*, *>?
                if (pair != null) {
                    // The pair supplies the note id and scenario, and either may be null. The
                    // fixed extras mark a realtime recording whose sync failed.
                    val intent = Intent(fragment.requireContext(), RecordingFileResultActivity::class.java)
                    intent.putExtra("note_id", pair.first as String?)
                    intent.putExtra("transcription_scenario", pair.second as String?)
                    intent.putExtra("recordingType", "REALTIME")
                    intent.putExtra("syncStatus", "FAILED")
                    fragment.startActivity(intent)
                    Toast.makeText(fragment.requireContext(), "检测到你还有异常中断的记录是否保存", Toast.LENGTH_LONG).show()
                    fragment.viewModel.mutableMessage.value = null
                }
            }
            else -> {
                val error = p1 as Throwable
                // The fallback text is used only when the throwable carries no message.
                Toast.makeText(fragment.requireContext(), error.message ?: "\u5FAE\u4FE1\u5206\u4EAB\u5931\u8D25\uFF0C\u8BF7\u786E\u8BA4\u5DF2\u5B89\u88C5\u5FAE\u4FE1", Toast.LENGTH_SHORT)
                        .show()
            }
        }
    }

}
