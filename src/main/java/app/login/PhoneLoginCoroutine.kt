/*
 * Finishes phone login from the token and access code stored on the activity, using businessId in
 * place of phoneNumber when it is non-null. If either stored value is null, it hides the root
 * layout and shows a failure toast instead.
 */
package app.login

import android.util.Log
import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.auth.LoginActivity

fun loginWithPhone(activity: LoginActivity, phoneNumber: String) {
    val phoneNumber = activity.phoneAuthService.businessId ?: phoneNumber
    val token = activity.quickLoginToken
    val accessCode = activity.pendingCodeText
    
    if (token != null && accessCode != null) {
        activity.viewModel.login(token, accessCode, phoneNumber)
    } else {
        Log.e("QuickNote", "[LoginActivity] 保存的token或accessCode为空，无法继续登录")
        activity.binding.rootLayout.visibility = View.GONE
        Toast.makeText(activity, "登录失败，请重试", Toast.LENGTH_SHORT).show()
    }
}
