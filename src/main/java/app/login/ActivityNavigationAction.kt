/*
 * Maps an integer kind to one of several screen actions and runs it on a single target when the
 * instance is invoked as a function. Most kinds cast the target to one activity or fragment type
 * and then start another screen, open permission settings, start a login or refresh data. The
 * largest branch checks a pay-per-use order on the membership fragment, builds a product
 * description and launches a payment coroutine. Kind 3 and the else branch return a value; every
 * other kind returns Unit.
 */
package app.login

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.membership.payment.PayPerUseSuspend
import app.tts.DownloadAudioTask
import app.tts.LoadingDialogRunnable
import app.voice.AuthTokenStore
import app.voice.DialogHelper
import app.voice.EntertainmentTts
import com.alibaba.idst.nui.CommonUtils
import com.solvenia.vv.ui.auth.CodeLoginActivity
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.membership.MembershipPayPerUseFragment
import com.solvenia.vv.ui.payment.PaymentActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import com.solvenia.vv.ui.voice.RecordingFileActivity
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

// Shared callback for several screens; [kind] selects the action run on [target].
class ActivityNavigationAction(
    private val target: Any,
    private val kind: Int,
) : () -> Any? {
    /**
     * Each branch casts target to the type its kind expects, so a kind paired with a different
     * target type throws ClassCastException. Any kind outside 0 to 13, including negatives,
     * reaches the else branch.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val activity = target as CodeLoginActivity
                activity.loginWithCode()
            }
            1 -> {
                val activity = target as LoginActivity
                activity.startWeChatLogin()
            }
            2 -> {
                val activity = target as DocumentAnalysisProgressActivity
                activity.startActivity(
                    Intent(
                        activity,
                        MembershipActivity::class.java
                    )
                )
            }
            // Returns the activity's ViewModelStore instead of Unit.
            3 -> return (target as ComponentActivity).viewModelStore
            4 -> {
                val fragment = target as KnowledgeBaseFragment
                fragment.pendingCalendarTodo = null
                val requireContext = fragment.requireContext()
                DialogHelper.openPermissionSettings(requireContext)
            }
            5 -> {
                val fragment = target as MembershipPayPerUseFragment
                var w = true
                // pricingConfig is 1 only when noteId is present and calculatedPrice is positive,
                // otherwise 0. It only decides which empty-selection tip is shown.
                val pricingConfig = if (fragment.noteId != null &&
                    fragment.calculatedPrice > 0.0
                ) {
                    1
                } else {
                    0
                }
                // All four counts at zero or below means nothing was chosen, so only a tip is
                // shown and the payment flag is never touched.
                if (fragment.voiceRecordingCount <= 0 && fragment.voiceFileCount <= 0 &&
                    fragment.documentAnalysisCount <= 0 && fragment.textToSpeechCount <= 0
                ) {
                    // With pricingConfig 1 the tip asks the user to choose a purchase type; with 0
                    // it asks them to add a quantity.
                    val tip = if (pricingConfig != 0) {
                        "您还未选择需要购买的类型"
                    } else {
                        "您还未添加购买数量"
                    }
                    android.widget.Toast.makeText(
                        fragment.requireContext(),
                        tip,
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The in-progress flag is raised before any further check, and every rejecting
                    // path below lowers it again.
                    fragment.setPaymentInProgress(true)
                    val totalPrice = fragment.calculateTotalPrice()
                    // A total of zero or below is rejected even when some count is positive, for
                    // example when calculateTotalPrice yields 0 for the chosen items.
                    if (totalPrice <= 0) {
                        android.widget.Toast.makeText(
                            fragment.requireContext(),
                            "请至少选择一种商品",
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                        fragment.setPaymentInProgress(false)
                    } else {
                        val step = fragment.getStepMinutes()
                        // Recording, file and text-to-speech counts must be multiples of step. The
                        // checks run in that order, and only the first failing one is reported.
                        // With step 30, a recording count of 45 leaves 15 and is rejected, while
                        // 60 passes. documentAnalysisCount is not checked against step.
                        if (fragment.voiceRecordingCount > 0 && fragment.voiceRecordingCount % step != 0) {
                            android.widget.Toast.makeText(
                                fragment.requireContext(),
                                "实时语音购买数量须为${step}个单位的整数倍",
                                android.widget.Toast.LENGTH_SHORT
                            ).show()
                            w = false
                        } else if (fragment.voiceFileCount > 0 && fragment.voiceFileCount % step != 0) {
                            android.widget.Toast.makeText(
                                fragment.requireContext(),
                                "录音文件购买数量须为${step}个单位的整数倍",
                                android.widget.Toast.LENGTH_SHORT
                            ).show()
                            w = false
                        } else if (fragment.textToSpeechCount > 0 && fragment.textToSpeechCount % step != 0) {
                            android.widget.Toast.makeText(
                                fragment.requireContext(),
                                "文字转语音购买数量须为${step}个单位的整数倍",
                                android.widget.Toast.LENGTH_SHORT
                            ).show()
                            w = false
                        }
                        if (!w) {
                            fragment.setPaymentInProgress(false)
                        } else {
                            val productNames = mutableListOf<String>()
                            if (fragment.voiceRecordingCount > 0) {
                                // Unit seconds go through integer division by 60 and are raised to
                                // at least 1, so a label never shows zero minutes per unit. For
                                // example, 90 seconds gives 1 minute, so a count of 4 reads 4
                                // minutes, and 30 seconds gives 0, which is raised to 1.
                                val billedMinutes = (fragment.voiceRecordingUnitSeconds / 60)
                                    .coerceAtLeast(1)
                                productNames.add(
                                    "实时语音 ${fragment.voiceRecordingCount * billedMinutes}分钟"
                                )
                            }
                            if (fragment.voiceFileCount > 0) {
                                val billedMinutes = (fragment.voiceFileUnitSeconds / 60)
                                    .coerceAtLeast(1)
                                productNames.add(
                                    "录音文件 ${fragment.voiceFileCount * billedMinutes}分钟"
                                )
                            }
                            if (fragment.documentAnalysisCount > 0) {
                                productNames.add(
                                    "文档分析 x${fragment.documentAnalysisCount}"
                                )
                            }
                            if (fragment.textToSpeechCount > 0) {
                                // Text-to-speech is labelled in characters as count times
                                // textToSpeechUnitAmount, so 3 units of 1000 read 3000 characters.
                                val charsPerUnit = fragment.textToSpeechUnitAmount
                                productNames.add(
                                    "文字转语音 ${fragment.textToSpeechCount * charsPerUnit}字"
                                )
                            }
                            // The labels are joined with " + " in a fixed order (recording, file,
                            // document, text-to-speech) to form the payment subject.
                            val subject = productNames.joinToString(" + ")
                            val authStore = fragment.sessionManager
                            // A logged-out user is sent to LoginActivity with the membership
                            // activity's class name as return_to_activity. The in-progress flag is
                            // lowered because no payment starts.
                            if (!authStore.isLoggedIn()) {
                                val intent = Intent(
                                    fragment.requireContext(),
                                    LoginActivity::class.java
                                ).apply {
                                    putExtra(
                                        "return_to_activity",
                                        MembershipActivity::class.java.name
                                    )
                                }
                                fragment.startActivity(intent)
                                fragment.setPaymentInProgress(false)
                            } else {
                                // Only this branch returns with the in-progress flag still raised.
                                // PayPerUseSuspend runs on the fragment's lifecycleScope with type
                                // pay_per_use, the joined subject and the computed total.
                                fragment.lifecycleScope.launch(
                                    block = PayPerUseSuspend(
                                        fragment,
                                        "pay_per_use",
                                        subject,
                                        totalPrice
                                    )
                                )
                            }
                        }
                    }
                }
            }
            6 -> {
                val activity = target as PaymentActivity
                val authStore = activity.paymentChecker
                // Nothing happens for a logged-in user. Otherwise login is started and the payment
                // activity finishes, so it leaves the back stack.
                if (!authStore.isLoggedIn()) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                    activity.finish()
                }
            }
            7 -> {
                val activity = target as TextToSpeechInputActivity
                activity.startActivity(Intent(activity, MembershipActivity::class.java))
            }
            8 -> {
                val activity = target as TextToSpeechResultActivity
                // The same BooleanRef is handed to both the delayed dialog runnable and the
                // download task. It is the state they share, and the task also receives the
                // runnable itself.
                val isDownloadIncompleteRef = Ref.BooleanRef()
                val dialogRunnable = LoadingDialogRunnable(isDownloadIncompleteRef, activity)
                // The loading dialog runnable is posted with a 2000 ms delay on the activity's
                // handler, while the download starts at once in lifecycleScope.
                activity.handler.postDelayed(dialogRunnable, 2000L)
                activity.lifecycleScope.launch {
                    DownloadAudioTask(activity, dialogRunnable, isDownloadIncompleteRef)()
                }
            }
            9 -> {
                val activity = target as TranscriptionResultEditActivity
                activity.startActivity(Intent(activity, MembershipActivity::class.java))
            }
            10 -> {
                // The activity itself serves as the Context for opening permission settings.
                val requireContext = (target as RecordingDetailHostActivity)
                DialogHelper.openPermissionSettings(requireContext)
            }
            11 -> {
                val activity = target as RecordingFileActivity
                activity.startActivity(Intent(activity, MembershipActivity::class.java))
            }
            12 -> {
                val activity = target as RecordingFileProgressActivity
                activity.startActivity(Intent(activity, MembershipActivity::class.java))
            }
            13 -> {
                val fragment = target as RecordingTranscriptionFragment
                fragment.viewModel.refresh()
            }
            else -> return CommonUtils.getModelPath((target as EntertainmentTts).context)
        }
        // Every kind except 3 and the else branch ends here and returns Unit.
        return Unit
    }
}
