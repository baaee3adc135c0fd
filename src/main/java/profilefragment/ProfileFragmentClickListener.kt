/*
 * Handles clicks on the profile screen. The action is chosen by the actionId given at
 * construction: 0 opens login, 1 opens membership, 2 opens folder management, and 3 opens About.
 * Any other id shows a logout confirmation dialog. Action 2 sends users who are not logged in to
 * login first. The dialog's confirm button delegates to DialogClickListener with id 1.
 */
package profilefragment

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.document.analysis.DialogClickListener
import app.voice.AuthTokenStore
import com.solvenia.vv.ui.about.AboutActivity
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.knowledge.FolderManagementActivity
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.profile.ProfileFragment

internal class ProfileFragmentClickListener(private val fragment: ProfileFragment, private val actionId: Int) :
    View.OnClickListener {
    override fun onClick(it: View) {
        when (actionId) {
            INITIAL_COUNT -> {
                Intent(fragment.requireContext(), LoginActivity::class.java).apply {
                    // Passes the class name of the fragment's context to LoginActivity as the
                    // return_to_activity extra.
                    putExtra("return_to_activity", fragment.requireContext().javaClass.name)
                }.also { fragment.startActivity(it) }
            }

            1 -> fragment.startActivity(Intent(fragment.context, MembershipActivity::class.java))
            2 -> {
                // Login state is read from AuthTokenStore when the click happens, so a login made
                // after the view was built is picked up.
                if (!AuthTokenStore.getInstance(fragment.requireContext()).isLoggedIn()) {
                    // 未登录时先跳转登录页
                    Intent(fragment.requireContext(), LoginActivity::class.java).apply {
                        putExtra("return_to_activity", fragment.requireContext().javaClass.name)
                    }.also { fragment.startActivity(it) }
                } else {
                    fragment.startActivity(Intent(fragment.requireContext(), FolderManagementActivity::class.java))
                }
            }

            3 -> fragment.startActivity(Intent(fragment.requireContext(), AboutActivity::class.java))
            else -> {
                // Cancel has a null listener, so it only dismisses the dialog. Confirm runs
                // DialogClickListener with the fragment and id 1.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("退出登录")
                    .setMessage("确定要退出登录吗？")
                    .setPositiveButton("确定", DialogClickListener(fragment, 1))
                    .setNegativeButton("取消", null)
                    .show()
            }
        }
    }

    companion object {
        /**
         * Equal to 0, so the first branch is the login action.
         */
        private const val INITIAL_COUNT = 0
    }
}
