/*
 * Passes the token and access code to the view model, using businessId instead of phoneNumber when
 * it is non-null.
 */
package app.login

import com.solvenia.vv.ui.auth.LoginActivity

fun loginWithToken(activity: LoginActivity, phoneNumber: String, token: String, accessCode: String) {
    val phoneNumber = activity.phoneAuthService.businessId ?: phoneNumber
    activity.viewModel.login(token, accessCode, phoneNumber)
}
