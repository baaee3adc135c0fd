/*
 * Shows a titleless quota warning for voice recording or text to speech, on a transparent window
 * 85% of the screen wide. isVoiceQuota chooses the red icon and stronger wording, otherwise the
 * orange icon and a milder hint; quotaType chooses minutes or characters in the text. Each button
 * gets an ActionButtonListener with codes 0 to 3 for close, continue, add quota and don't show
 * again.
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
import com.solvenia.vv.databinding.DialogQuotaWarningBinding

/**
 * 配额警告弹窗
 * 适用于语音录音和文字转语音
 */
class QuotaWarningDialog(
    context: Context,
    private val remainingMinutes: Long,  // 语音用分钟，TTS用字符数
    private val isVoiceQuota: Boolean,   // true=不足状态（红色图标及更强提示）, false=警告状态
    private val quotaType: QuotaType,    // 配额类型
    val onContinue: () -> Unit,  // 继续使用
    val onAddQuota: () -> Unit,  // 购买/充值配额
    val onDontShowAgain: () -> Unit // 不再提示
) : Dialog(context) {

    private lateinit var binding: DialogQuotaWarningBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Has to run before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // 透明窗口背景
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding = DialogQuotaWarningBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        // 使用屏幕宽度的 85%
        val displayMetrics = context.resources.displayMetrics
        val dialogWidth = (displayMetrics.widthPixels * 0.85).toInt()
        // A 720-pixel-wide screen gives (720 × 0.85).toInt() = 612 pixels; the height wraps the
        // content.
        window?.setLayout(dialogWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)

        // 设置配额不足状态样式
        if (isVoiceQuota) {
            // 不足状态：红色图标
            binding.ivIcon.setImageResource(R.drawable.ic_warning)
            // Both branches use the same icon, so the two states differ only by tint and by the
            // message text.
            binding.ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.error_red))
        } else {
            // 警告状态：橙色图标
            binding.ivIcon.setImageResource(R.drawable.ic_warning)
            binding.ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.warning_orange))
        }

        // 标题
        binding.tvTitle.text = "配额提醒"

        // 内容（根据语音/TTS类型显示不同文案）
        val contentText = when (quotaType) {
            QuotaType.VOICE_RECORD -> {
                // For example, 3 minutes with isVoiceQuota true adds a line saying that recording
                // stops automatically when the quota runs out.
                if (isVoiceQuota) {
                    "您的语音录音配额仅剩 $remainingMinutes 分钟\n\n配额到期后将自动停止录音\n建议尽快完成录音或购买更多配额"
                } else {
                    "您的语音录音配额仅剩 $remainingMinutes 分钟\n\n建议尽快完成录音或购买更多配额"
                }
            }
            // remainingMinutes is shown unchanged here but read as a count of characters.
            QuotaType.TEXT_TO_SPEECH -> {
                if (isVoiceQuota) {
                    "您的文字转语音配额仅剩 $remainingMinutes 字\n\n配额不足将无法继续使用\n建议尽快购买更多配额"
                } else {
                    "您的文字转语音配额仅剩 $remainingMinutes 字\n\n建议购买更多配额"
                }
            }
        }
        // The when is an expression, so every QuotaType value must yield text; a new value will
        // not compile until it is handled above.
        binding.tvContent.setText(contentText)

        // 按钮设置
        binding.btnClose.setOnClickListener(ActionButtonListener(this,0))
        binding.btnContinue.setOnClickListener (ActionButtonListener(this,1))
        binding.btnAddQuota.setOnClickListener(ActionButtonListener(this,2))
        binding. btnDontShowAgain.setOnClickListener(ActionButtonListener(this,3))
    }
}
