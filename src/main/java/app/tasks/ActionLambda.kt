package app.tasks

import android.app.Application
import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.alarm.AlarmScheduler
import app.config.ConfigManager
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.service.AzureSpeechService
import com.solvenia.vv.service.VoiceprintService
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.viewmodel.VoiceRecordLiveViewModel
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import com.solvenia.vv.ui.voice.VoiceNoteFragment
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import java.io.File

// kind selects which of the captured actions this function runs
@Suppress("UNCHECKED_CAST")
class ActionLambda(
    private val payload: Any?,
    private val owner: Any?,
    private val kind: Int,
) : () -> Any? {

    /**
     * Puts the activity in the owner slot and keeps the payload as is, so it matches the casts
     * each kind makes in perform.
     */
    constructor(activity: AppCompatActivity, payload: Any?, kind: Int) : this(payload, activity, kind)

    /**
     * Only kinds 4 and 5 return a value; every other kind runs perform and returns Unit.
     */
    override fun invoke(): Any? {
        return when (kind) {
            // Supplied creation extras win; otherwise the activity's defaults are used
            4 -> (payload as (() -> CreationExtras?)?)?.invoke()
                ?: (owner as ComponentActivity).defaultViewModelCreationExtras
            // Reading value forces the view model's lazy config before the service is built.
            5 -> {
                // Left out of the build (README): AzureSpeechService takes only a ConfigManager and VoiceRecordLiveViewModel has no configManagerLazy
                // AzureSpeechService(
                //     payload as Application,
                //     (owner as VoiceRecordLiveViewModel).configManagerLazy.value as ConfigManager,
                //     VoiceprintService,
                // )
            }
            else -> {
                perform()
                Unit
            }
        }
    }

    /**
     * Each kind casts payload and owner to its own fixed types, so a mismatched pair throws
     * ClassCastException.
     */
    fun perform() {
        when (kind) {
            0 -> {
                val entity = payload as TodoEntity
                val activity = owner as MainActivity
                val alarmId = entity.alarmId
                if (alarmId != null) {
                    AlarmScheduler.cancelAlarm(activity, entity.id, alarmId.toInt())
                }
                // The cancel above finishes before the deletion coroutine starts.
                // Left out of the build (README): no DeleteTodoCoroutine takes a MainActivity (app.document.analysis's takes the report)
                // activity.lifecycleScope.launch { DeleteTodoCoroutine(entity, activity).run() }
            }
            // The deferred is completed with false after the screen opens, so a caller awaiting it
            // is not left waiting.
            1 -> {
                val activity = owner as MainActivity
                activity.startActivity(Intent(activity, MembershipActivity::class.java))
                (payload as CompletableDeferred<Boolean>).complete(false)
            }
            // The root layout is shown before the login coroutine starts.
            2 -> {
                val activity = payload as LoginActivity
                activity.binding.rootLayout.visibility = View.VISIBLE
                val phoneNumber = owner as String
                // Left out of the build (README): app.login.PhoneLoginCoroutine stands nowhere
                // activity.lifecycleScope.launch { PhoneLoginCoroutine(activity, phoneNumber).run() }
            }
            3 -> {
                val activity = owner as DocumentAnalysisReportActivity
                val entity = payload as TodoEntity
                // Left out of the build (README): app.document.analysis.DeleteTodoAndRefreshCoroutine stands nowhere
                // activity.lifecycleScope.launch { DeleteTodoAndRefreshCoroutine(entity, activity).run() }
            }
            6 -> {
                val entity = payload as TodoEntity
                val fragment = owner as RecordingDetailFragment
                val alarmId = entity.alarmId
                if (alarmId != null) {
                    AlarmScheduler.cancelAlarm(fragment.requireContext(), entity.id, alarmId.toInt())
                }
                // Runs in the view's lifecycle scope, so the deletion is cancelled if the
                // fragment's view is destroyed.
                // Left out of the build (README): app.recording.DeleteTodoLambda2 is left out and has no run()
                // fragment.viewLifecycleOwner.lifecycleScope.launch { DeleteTodoLambda2(entity, fragment).run() }
            }
            7 -> {
                val activity = payload as RecordingFileResultActivity
                val file = owner as File
                // Left out of the build (README): RecordingFileResultActivity has no processFile
                // activity.processFile(file, true)
            }
            else -> {
                // Any kind not listed above lands here, including values outside 0 to 7.
                val fragment = payload as VoiceNoteFragment
                val context = fragment.requireContext()
                fragment.startActivity(Intent(context, MembershipActivity::class.java))
                (owner as (Boolean) -> Any?).invoke(false)
            }
        }
    }
}
