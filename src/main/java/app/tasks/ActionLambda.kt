package app.tasks

import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.alarm.AlarmScheduler
import app.document.analysis.deleteTodoAndRefresh
import app.login.loginWithPhone
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.service.AzureSpeechService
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
     * The activity goes into the owner slot. This suits kinds that read owner as the activity (0,
     * 1, 3 and 4), but not kinds 2, 7 and the fallback, which read the activity from payload.
     */
    constructor(activity: AppCompatActivity, payload: Any?, kind: Int) : this(payload, activity, kind)

    override fun invoke(): Any? {
        return when (kind) {
            // Supplied creation extras win; otherwise the activity's defaults are used
            4 -> (payload as (() -> CreationExtras?)?)?.invoke()
                ?: (owner as ComponentActivity).defaultViewModelCreationExtras
            // Reading the view model's config forces its lazy injection before the service is built.
            5 -> AzureSpeechService((owner as VoiceRecordLiveViewModel).configRepository)
            else -> {
                // perform() returns nothing, so Unit is returned explicitly to keep the Any?
                // result.
                perform()
                Unit
            }
        }
    }

    /**
     * Runs only side effects. Kinds 4 and 5 are not handled here and would fall into the last
     * branch.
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
                // The alarm is cancelled synchronously before the deletion starts. The coroutine
                // belongs to the activity's lifecycle scope and stops if the activity is
                // destroyed.
                activity.lifecycleScope.launch { TodoDeleteFlow(entity, activity).run() }
            }
            1 -> {
                val activity = owner as MainActivity
                // The membership screen opens first, then the waiting deferred is completed with
                // false.
                activity.startActivity(Intent(activity, MembershipActivity::class.java))
                (payload as CompletableDeferred<Boolean>).complete(false)
            }
            2 -> {
                val activity = payload as LoginActivity
                // The root layout is shown before login begins. Here the phone number travels in
                // the owner slot and the activity in payload.
                activity.binding.rootLayout.visibility = View.VISIBLE
                val phoneNumber = owner as String
                activity.lifecycleScope.launch { loginWithPhone(activity, phoneNumber) }
            }
            3 -> {
                val activity = owner as DocumentAnalysisReportActivity
                val entity = payload as TodoEntity
                activity.lifecycleScope.launch { activity.deleteTodoAndRefresh(entity) }
            }
            6 -> {
                val entity = payload as TodoEntity
                val fragment = owner as RecordingDetailFragment
                val alarmId = entity.alarmId
                if (alarmId != null) {
                    AlarmScheduler.cancelAlarm(fragment.requireContext(), entity.id, alarmId.toInt())
                }
                // The view lifecycle scope cancels the deletion when the fragment's view is
                // destroyed, even if the fragment itself survives.
                fragment.viewLifecycleOwner.lifecycleScope.launch { app.recording.DeleteTodoLambda2(entity, fragment).invoke() }
            }
            7 -> {
                val activity = payload as RecordingFileResultActivity
                val file = owner as File
                activity.shareOrOpenFile(file, true)
            }
            else -> {
                // This branch catches every kind not matched above, so an unknown kind is treated
                // as this fragment action.
                val fragment = payload as VoiceNoteFragment
                val context = fragment.requireContext()
                fragment.startActivity(Intent(context, MembershipActivity::class.java))
                (owner as (Boolean) -> Any?).invoke(false)
            }
        }
    }
}
