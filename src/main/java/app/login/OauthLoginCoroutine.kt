/*
 * Sends the one-tap token and access code to the login view model, together with the business id
 * from the activity's phone auth service.
 */
package app.login

import com.solvenia.vv.ui.auth.OauthActivity

class OauthLoginCoroutine(
    private val activity: OauthActivity,
    private val token: String,
    private val accessCode: String
) {
    fun run() {
        val businessId = activity.phoneAuthService.businessId
        val loginViewModel = activity.loginViewModel
        // A null businessId is sent as an empty string, so login always receives a non-null third
        // argument.
        loginViewModel.login(
            token,
            accessCode,
            if (businessId == null) "" else businessId
        )
    }
}
