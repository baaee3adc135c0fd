/*
 * Gates a text-to-speech action on the remaining quota. It uses the fragment's cached quotaInfo,
 * or fetches it from the TTS engine when none is cached. The callback runs only when the
 * text-to-speech quota exists and has more than zero remaining. Otherwise a quota warning dialog
 * is shown that can open the membership screen.
 */
package app.recording

import android.content.Intent
import app.dialog.QuotaType
import app.dialog.QuotaWarningDialog
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.voice.TextToSpeechFragment

internal class TtsQuotaCheckCoroutine(
    private val fragment: TextToSpeechFragment,
    private val callback: () -> Unit
) {
    suspend operator fun invoke() {
        try {
            // With no cached info and a null engine, ttsEngine!! throws. That and any fetch
            // failure go to the catch, which logs and shows a toast, so the callback does not run.
            val quotaInfo = fragment.quotaInfo ?: fragment.ttsEngine!!.getQuotaInfo()
            val ttsQuota = quotaInfo.textToSpeechQuota

            if (ttsQuota != null && ttsQuota.remaining > 0) {
                // 配额充足，继续操作
                callback.invoke()
            } else {
                // A missing quota is shown as 0 remaining.
                val remaining = ttsQuota?.remaining ?: 0
                // 显示统一的配额不足提示框
                QuotaWarningDialog(fragment.requireContext(), remaining.toLong(), true, QuotaType.TEXT_TO_SPEECH, {},
                    {
                        // 转到购买页面
                        fragment.startActivity(Intent(fragment.requireContext(), MembershipActivity::class.java))
                    }, {}).show()
            }
        } catch (e: Exception) {
            android.util.Log.e("TextToSpeechFragment", "❌ 检查配额失败: ${e.message}", e)
            android.widget.Toast.makeText(
                fragment.requireContext(),
                "配额检查失败，请重试",
                android.widget.Toast.LENGTH_LONG
            ).show()
        }
    }
}
