/*
 * Handles clicks on the edit screen. In mode 0 it reads the edited text and title, collapses runs
 * of blank lines, checks that the text is not empty and within the length limit, then turns
 * loading on and launches a quota check that may submit the text. Any other mode goes back.
 */
package app.tts

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity
import kotlinx.coroutines.launch

/**
 * 编辑页面点击事件处理
 */
class EditClickListener(
    private val activity: TranscriptionResultEditActivity,
    private val mode: Int  // 0=提交文字转语音
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // 验证并开始文字转语音
                val content = activity.binding.contentEditText.text?.toString() ?: ""
                // Blank content skips the regex, and the blank check below still rejects it.
                val processedContent = if (content.isNotBlank()) {
                    // 正则：2个或更多换行符 替换为 1个换行符
                    com.alibaba.idst.nui.a_2.h("\\n\\n+", content, "\n")
                } else {
                    content
                }
                val editedContent = processedContent.trim()
                val editedTitle = activity.binding.titleEditText.text?.toString()?.trim()

                if (editedContent.isBlank()) {
                    Toast.makeText(activity, "请输入文字内容", Toast.LENGTH_SHORT).show()
                    return
                }
                val contentLength = editedContent.length
                // Length is counted in UTF-16 chars after trimming, so text exactly maxTextLength
                // long passes.
                if (contentLength > activity.maxTextLength) {
                    Toast.makeText(activity, "文字长度超过限制（最大${activity.maxTextLength}字）", Toast.LENGTH_SHORT).show()
                    return
                }
                activity.setLoading(true)
                // Loading stays on here; QuotaCheckTask turns it off whenever it stops without
                // submitting.
                activity.lifecycleScope.launch {
                    QuotaCheckTask(activity, contentLength, editedContent, editedTitle).execute()
                }
            }
            else -> activity.handleBack()
        }
    }
}
