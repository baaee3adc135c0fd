/*
 * Builds a permission-request dialog with caller-supplied text, a line holding two clickable
 * agreement links, and cancel and confirm buttons. onCreate sets up the window and binding, then
 * setupAgreementText attaches a RequestLinkSpan to each link. Each span calls back into this
 * dialog's public onUserAgreementClick or onPrivacyClick property. Cancel runs onCancel before
 * closing, while confirm closes first and defers onConfirm.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import com.solvenia.vv.R
import com.solvenia.vv.databinding.DialogPermissionRequestBinding

class PermissionRequestDialog(
    context: Context,
    private val content: String,
    private val onConfirm: () -> Unit,
    private val onCancel: (() -> Unit)? = null,
    val onUserAgreementClick: (() -> Unit)? = null,
    val onPrivacyClick: (() -> Unit)? = null
) : Dialog(context) {

    private val title = "权限申请"

    private lateinit var binding: DialogPermissionRequestBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.let {
            androidx.core.app.c_2.z(0, it)
        }

        binding = DialogPermissionRequestBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        // 设置宽度
        val width = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        binding.tvTitle.text = title
        binding.tvContent.text = content

        // 设置用户协议文本
        setupAgreementText()

        // 取消按钮
        binding.btnCancel.setOnClickListener {
            onCancel?.invoke()
            dismiss()
        }

        // 确认按钮，对话框关闭后再在主线程执行确认回调
        binding.btnConfirm.setOnClickListener {
            dismiss()
            // Posting queues onConfirm on the main looper, so it runs after this click handler has
            // returned and the dismiss has been issued, not inside the handler.
            Handler(Looper.getMainLooper()).post { onConfirm() }
        }
    }

    private fun setupAgreementText() {
        val text = "您可以查看《用户协议》和《隐私协议》"
        val spannable = SpannableString(text)

        // indexOf returns -1 for a missing marker; the end is still computed but only used after
        // the start check. In this text the user agreement spans offsets 5 to 11, end exclusive.
        val userAgreementStart = text.indexOf("《用户协议》")
        val userAgreementEnd = userAgreementStart + "《用户协议》".length
        if (userAgreementStart >= 0) {
            // Link code 0 makes the span call onUserAgreementClick.
            spannable.setSpan(
                RequestLinkSpan(this, 0),
                userAgreementStart,
                userAgreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_blue)),
                userAgreementStart,
                userAgreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // In this text the privacy marker spans offsets 12 to 18, just after the connecting
        // character.
        val privacyStart = text.indexOf("《隐私协议》")
        val privacyEnd = privacyStart + "《隐私协议》".length
        if (privacyStart >= 0) {
            // Any non-zero code routes to onPrivacyClick.
            spannable.setSpan(
                RequestLinkSpan(this, 1),
                privacyStart,
                privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_blue)),
                privacyStart,
                privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        binding.tvAgreement.text = spannable
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, so neither
        // link would react.
        binding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
    }
}
