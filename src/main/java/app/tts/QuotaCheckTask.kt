/*
 * Gates text-to-speech submission on the server quota. It refreshes the quota info, compares the
 * remaining characters with the text length, and either submits the text or stops with a warning.
 * Each path that does not submit turns the activity's loading state off first. A failed lookup
 * shows a dialog that cannot be dismissed by cancelling; its retry button clicks the action button
 * again, which repeats the click handler's checks and this quota check.
 */
package app.tts

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import androidx.appcompat.app.AlertDialog
import app.dialog.QuotaType
import com.solvenia.vv.data.repository.QuotaInfo
import app.login.ActivityNavigationAction
import app.tasks.PermissionStrings
import app.voice.DialogHelper
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity

/**
 * 配额检查任务
 */
class QuotaCheckTask(
    private val activity: TranscriptionResultEditActivity,
    private val requiredChars: Int,
    private val content: String,
    private val title: String?
) {
    suspend fun execute() {
        try {
            // The cast throws ClassCastException if the result is not a QuotaInfo, and the generic
            // catch below handles it.
            val quotaInfo = activity.quotaManager.updateQuotaAsync(true) as QuotaInfo
            val ttsQuota = quotaInfo.textToSpeechQuota
            
            // A missing quota is reported to the user as zero remaining.
            if (ttsQuota == null) {
                activity.setLoading(false)
                DialogHelper.showQuotaWarning(
                    activity, 0, true, QuotaType.TEXT_TO_SPEECH,
                    PermissionStrings.addQuota, ActivityNavigationAction(activity, 9), PermissionStrings.defaultId
                )
                return
            }
            
            val remainingChars = ttsQuota.remaining
            // Example: with 500 remaining and 600 required, the warning shows 500; equal counts
            // pass.
            if (remainingChars < requiredChars) {
                activity.setLoading(false)
                DialogHelper.showQuotaWarning(
                    activity, remainingChars, true, QuotaType.TEXT_TO_SPEECH,
                    PermissionStrings.addQuota, ActivityNavigationAction(activity, 9), PermissionStrings.defaultId
                )
                return
            }
            
            activity.submitText(content, title)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of showing the error dialog.
            throw e
        } catch (e: Exception) {
            Log.e("TranscriptionResultEdit", "检查配额失败，禁止继续操作", e)
            activity.setLoading(false)
            AlertDialog.Builder(activity, com.solvenia.vv.R.style.LightDialogTheme)
                .setTitle("⚠️ 无法获取配额信息")
                .setMessage("无法连接到服务器获取配额信息\n\n请检查网络连接后重试")
                .setPositiveButton("重试") { d, _ -> d.dismiss(); activity.binding.actionButton.performClick() }
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show()
        }
    }
}
