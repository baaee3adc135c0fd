/*
 * Shows a titleless dialog saying the document-analysis quota is used up, on a transparent window
 * 85% of the screen wide. onCreate sets the red warning icon and fixed text, then wires close
 * (type 0) and buy (type 1) through DialogButtonListener, which calls onAddQuota before dismissing
 * for type 1.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import androidx.core.content.ContextCompat
import com.solvenia.vv.R
import com.solvenia.vv.databinding.DialogDocumentQuotaInsufficientBinding

/**
 * 配额不足提示弹窗
 */
class QuotaInsufficientDialog(
    context: Context,
    val onAddQuota: () -> Unit
) : Dialog(context) {

    /**
     * Assigned in onCreate, so reading it before the dialog is created throws.
     */
    private lateinit var binding: DialogDocumentQuotaInsufficientBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Has to run before setContentView below, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // 透明窗口背景
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding = DialogDocumentQuotaInsufficientBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        // 使用屏幕宽度的 85%
        val displayMetrics = context.resources.displayMetrics
        // A 1080-pixel-wide screen gives 918 pixels; the height wraps the content.
        val dialogWidth = (displayMetrics.widthPixels * 0.85).toInt()
        window?.setLayout(dialogWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)

        // 设置内容
        binding.apply {
            ivIcon.setImageResource(R.drawable.ic_warning)
            ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.error_red))
            tvTitle.text = "配额提醒"
            tvContent.text = "您的文档分析配额已用完\n\n请升级会员以获得更多文档分析配额"

            // 关闭按钮
            btnClose.setOnClickListener(DialogButtonListener(this@QuotaInsufficientDialog, 0))

            // 购买配额按钮
            btnAddQuota.setOnClickListener(DialogButtonListener(this@QuotaInsufficientDialog, 1))
        }
    }
}
