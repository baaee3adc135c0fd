/*
 * Gates creation of a text-to-speech note on the user's remaining quota. verify forces a quota
 * update, and when the TTS quota is missing or below requiredCount it clears the loading state and
 * shows a quota warning. Otherwise it runs CreateTextToSpeechNote on the IO dispatcher with the
 * input text and voice. Cancellation is rethrown. Any other failure, including one raised during
 * note creation, shows a non-cancelable dialog whose retry button clicks the action button again.
 */
package app.tts

import app.voice.DialogHelper
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.R
import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity
import app.dialog.QuotaType
import com.solvenia.vv.data.repository.QuotaInfo
import app.login.ActivityNavigationAction
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.tasks.PermissionStrings

class TtsInputQuotaCheck(
    private val activity: TextToSpeechInputActivity,
    private val requiredCount: Int,
    private val inputText: String,
    private val voiceName: String?
) {
    suspend fun verify() { 
    try {
        val quotaInfo = activity.quotaManager.updateQuotaAsync(true) as QuotaInfo
        val textToSpeechQuota = quotaInfo.textToSpeechQuota

        if (textToSpeechQuota == null) { 
            // TTS 配额不存在，阻止继续操作并弹出配额提示
             activity.setLoadingState(false)
             DialogHelper.showQuotaWarning(
                activity = activity,
                remaining = 0,
                isRemainingType = true,
                featureType = QuotaType.TEXT_TO_SPEECH,
                positiveButtonText = PermissionStrings.addQuota,
                onPositiveClick = ActivityNavigationAction(activity, 7),
                neutralButtonText = PermissionStrings.defaultId
            )
            return
        }

        val remaining = textToSpeechQuota.remaining

        // For example, a remaining quota of 120 with requiredCount 300 blocks the request and the
        // warning shows 120; a remaining quota equal to requiredCount passes.
        if (remaining < requiredCount) {
            // 配额不足，阻止继续操作并弹出配额提示

            activity.setLoadingState(false)
            DialogHelper.showQuotaWarning(
                activity = activity,
                remaining = remaining,
                isRemainingType = true,
                featureType = QuotaType.TEXT_TO_SPEECH,
                positiveButtonText = PermissionStrings.addQuota,
                onPositiveClick = ActivityNavigationAction(activity, 7),
                neutralButtonText = PermissionStrings.defaultId
            )
            return
        }

        
        // 配额检查通过，调用实际的转换逻辑
        withContext<Unit>(Dispatchers.IO) {
            // The second pair of parentheses invokes the created object. Because it runs inside
            // the try, its exceptions also lead to the retry dialog.
            app.tts.CreateTextToSpeechNote(activity, inputText, voiceName)()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("TextToSpeechInput", "检查配额失败，禁止继续操作", e)
        activity.setLoadingState(false)
        

        val builder = AlertDialog.Builder(activity, R.style.LightDialogTheme)
        builder.setTitle("⚠️ 无法获取配额信息")
            .setMessage("无法连接到服务器获取配额信息\n\n请检查网络连接后重试")
            .setPositiveButton("重试") { d, _ -> d.dismiss(); activity.binding.actionButton.performClick() }
            .setNegativeButton("取消", null)
            .setCancelable(false)
            .show()
    }
}
}
