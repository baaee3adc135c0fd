/*
 * Runs one of several one-argument callbacks chosen by integer index. Each branch casts the owner
 * and the argument to the types it expects, so a mismatch throws ClassCastException. Index 0 sets
 * up the Koin application, and the others react to taps and input on various screens. Every index
 * other than 0 to 5 takes the recording-title branch.
 */
package app.bootstrap

import android.app.AlertDialog
import android.content.ComponentCallbacks
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.recording.AudioPickListener
import app.recording.saveRecordingTitle
import app.voice.AudioFileItem
import com.solvenia.vv.QuickNoteApplication
import com.solvenia.vv.data.api.QuotaUsageLogResponse
import com.solvenia.vv.data.model.ChatMessage
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.di.appModule
import com.solvenia.vv.ui.home.HomeFragment
import com.solvenia.vv.ui.notes.NoteDetailActivity
import com.solvenia.vv.ui.quota.BraleRixActivity
import com.solvenia.vv.ui.voice.AudioFileCategoryFragment
import com.solvenia.vv.ui.voice.AudioFilePickActivity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication

// 按序号分发的界面回调
class UiCallbackLambda(private val owner: ComponentCallbacks, private val caseIndex: Int) : kotlin.Function1<Any?, kotlin.Unit> {
    override fun invoke(p1: Any?) = when (caseIndex) {
        0 -> { 
        (p1 as KoinApplication).androidContext(owner as QuickNoteApplication)
        // Loads appModule into the KoinApplication whose Android context was just set to the
        // owning application.
        p1.modules(appModule)
        kotlin.Unit
     }
        1 -> { 
        val note = p1 as Note
        val fragment: Fragment = owner as HomeFragment
        val intent = Intent(fragment.context, NoteDetailActivity::class.java)
        // The note travels under the extra key note.
        intent.putExtra("note", note)
        fragment.startActivity(intent)
        kotlin.Unit
     }
        2 -> { 
        val clickedMessage = p1 as ChatMessage
        val activity = owner as NoteDetailActivity
            // Matching by id still finds the entry after an earlier toggle replaced it with a
            // copy; an unknown id (-1) changes nothing.
            val index = activity.messages.indexOfFirst { it.id == clickedMessage.id }
            if (index != -1) {
                val updatedMessage = clickedMessage.copy(
                    isKeyPoint = !clickedMessage.isKeyPoint
                )
                activity.messages[index] = updatedMessage
                activity.chatAdapter.notifyItemChanged(index)
            }
        kotlin.Unit
     }
        3 -> { 
        // The cast still throws for a non-Note argument, even though nothing else happens.
        p1 as Note
        // 笔记列表中的点击不做处理
        // Left out of the build (README): ui.notes.NotesListFragment (left out)
        // owner as NotesListFragment
        kotlin.Unit
     }
        4 -> { 
        val log = p1 as QuotaUsageLogResponse
        val activity = owner as BraleRixActivity
        // A null remark shows an empty message.
        AlertDialog.Builder(activity)
            .setTitle("备注")
            .setMessage(log.remark ?: "")
            .setPositiveButton("确定", null)
            .show()
        kotlin.Unit
     }
        5 -> { 
        // Nothing happens if the fragment has no activity or the activity lacks AudioPickListener;
        // otherwise it must also be an AudioFilePickActivity.
        val audioFile = p1 as AudioFileItem
        (owner as AudioFileCategoryFragment).activity?.let { activity ->
                    if (activity is AudioPickListener) {
                        val selectedItem = audioFile
                        (activity as AudioFilePickActivity).onAudioFileSelected(selectedItem.uri)
                    }
                }
        kotlin.Unit
     }
        else -> { 
        val name = p1 as String
        val activity = owner as RecordingDetailHostActivity
            // A blank name, such as three spaces, only shows a toast; otherwise the title is saved
            // in a coroutine tied to the activity's lifecycle.
            if (name.isNotBlank()) {
                activity.lifecycleScope.launch {
                    activity.saveRecordingTitle(name)
                }
            } else {
                Toast.makeText(activity, "语音笔记名称不能为空", Toast.LENGTH_SHORT).show()
            }
        kotlin.Unit
     }
    }
}
