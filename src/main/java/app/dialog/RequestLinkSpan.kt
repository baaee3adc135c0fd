/*
 * Forwards a tap on an agreement link to the owning PermissionRequestDialog's public callback
 * chosen by link code; when that callback is null, the tap does nothing.
 */
package app.dialog

import android.text.style.ClickableSpan
import android.view.View

/**
 * 权限请求对话框中的协议链接，0 为用户协议，其余为隐私协议
 */
class RequestLinkSpan(
    private val dialog: PermissionRequestDialog,
    private val linkType: Int
) : ClickableSpan() {
    override fun onClick(widget: View) {
        when (linkType) {
            0 -> dialog.onUserAgreementClick?.invoke()
            else -> dialog.onPrivacyClick?.invoke()
        }
    }
}
