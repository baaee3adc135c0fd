/*
 * Focus listener for the login input fields that sets the outline stroke colour of inputLayout on
 * every focus change.
 */
package app.login

import android.view.View
import com.google.android.material.textfield.TextInputLayout

class LoginFocusListener(
    private val inputLayout: TextInputLayout,
    private val radius: Int,
    private val actionType: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (actionType) {
            // radius is passed straight to setBoxStrokeColor, so it is used as a colour int;
            // hasFocus is never read, so gaining and losing focus apply the same colour.
            0 -> {
                // 手机号输入框
                inputLayout.setBoxStrokeColor(radius)
            }
            else -> {
                // 验证码输入框
                inputLayout.setBoxStrokeColor(radius)
            }
        }
    }
}
