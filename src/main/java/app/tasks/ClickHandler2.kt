/*
 * Handles clicks for five dialog buttons with one listener, where kind decides how the five
 * generic slots are cast and what runs. The usual path reads input from the dialog and rejects bad
 * input with a toast. It then launches a suspend task in a lifecycle or view model scope and
 * dismisses the dialog. Ref.ObjectRef slots are shared with the code that built the dialog, so the
 * listener sees whatever value was stored there last, at click time. Slot order differs by kind
 * and must match the casts in each branch.
 */
package app.tasks

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.document.analysis.NoteRenameTask
import app.membership.payment.PaymentStarter
import app.recording.CreateTodoTask
import app.recording.SaveKeyDecisionsAction
import app.viewmodel.tasks.AssignNoteFolders
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.databinding.DialogSpeakerNoteBinding
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

// kind selects which dialog action this listener performs
@Suppress("UNCHECKED_CAST")
class ClickHandler2(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val kind: Int,
) : android.view.View.OnClickListener {

    /**
     * The note comes before the fragment in the arguments but is stored third, after the fragment,
     * matching the casts of kind 2. The kind is fixed at 2.
     */
    constructor(folders: List<*>, note: Note, fragment: KnowledgeBaseFragment, dialog: Dialog, selections: BooleanArray) : this(folders, fragment, note, dialog, selections, 2)

    override fun onClick(v: android.view.View) {
        when (kind) {
            0 -> {
                val mapped = first as List<Pair<*, Long?>>
                val activity = second as MainActivity
                val note = third as Note
                val dialog = fourth as Dialog
                val selections = fifth as BooleanArray
                // Keeps the ids of checked rows. For example, ids [10, null, 30] with checks
                // [true, true, false] give [10]; a checked row with a null id is dropped. The
                // checks array must be at least as long as the list.
                val folderIds = mapped.mapIndexedNotNull { i, (_, id) -> if (selections[i]) id else null }
                activity.lifecycleScope.launch { UpdateNoteFolderTask(activity, note, folderIds).run() }
                // Dismissing after the launch does not cancel the task, because it runs in the
                // activity's scope.
                dialog.dismiss()
            }
            1 -> {
                val binding = first as DialogSpeakerNoteBinding
                val activity = second as DocumentAnalysisReportActivity
                val currentTitle = third as String
                val dialog = fourth as Dialog
                val id = fifth as String
                // Missing text is treated as an empty title.
                val newTitle = binding.etContent.text?.toString()?.trim() ?: ""
                if (newTitle.isBlank()) {
                    Toast.makeText(activity, "文档名称不能为空", Toast.LENGTH_SHORT).show()
                } else if (newTitle == currentTitle) {
                    dialog.dismiss()
                } else {
                    // Both buttons are disabled so the rename cannot be sent twice. The dialog
                    // stays open and is handed to the rename task along with the binding.
                    binding.btnConfirm.isEnabled = false
                    binding.btnCancel.isEnabled = false
                    activity.lifecycleScope.launch { NoteRenameTask(activity, newTitle, dialog, binding, id).run() }
                }
            }
            2 -> {
                val folders = first as List<Pair<*, Long?>>
                val fragment = second as KnowledgeBaseFragment
                val note = third as Note
                val dialog = fourth as Dialog
                val selections = fifth as BooleanArray
                // Same selection rule as kind 0, but the task runs in the view model's scope,
                // which outlives the dialog.
                val folderIds = folders.mapIndexedNotNull { i, (_, id) -> id.takeIf { selections[i] } }
                val viewModel = fragment.viewModel
                val noteId = note.id
                viewModel.viewModelScope.launch { AssignNoteFolders(viewModel, noteId, folderIds).run() }
                dialog.dismiss()
            }
            3 -> {
                val confirmButton = first as MaterialButton
                val cancelButton = second as MaterialButton
                val dialog = third as AlertDialog
                val activity = fourth as MembershipActivity
                val selectedPaymentMethod = fifth as Ref.ObjectRef<*>
                // The buttons are locked and relabelled, and the dialog is dismissed, before
                // validation. A failed check therefore only shows a toast.
                confirmButton.isEnabled = false
                cancelButton.isEnabled = false
                confirmButton.text = "处理中..."
                dialog.dismiss()
                val paymentMethod = selectedPaymentMethod.element as String?
                if (activity.noteId != null && activity.operationType != null && !(activity.calculatedPrice <= 0.0)) {
                    // The flag is set before the coroutine launches, so it is already true while
                    // payment starts.
                    activity.paymentInProgress = true
                    activity.lifecycleScope.launch { PaymentStarter(activity, paymentMethod)() }
                } else {
                    Toast.makeText(activity, "单次付费参数错误", Toast.LENGTH_SHORT).show()
                }
            }
            4 -> {
                val input = first as EditText
                val fragment = second as RecordingDetailFragment
                val noteId = third as String
                val selectedDueTime = fourth as Ref.ObjectRef<*>
                val dialog = fifth as android.app.AlertDialog
                // Trimming makes whitespace-only input count as empty.
                val title = input.text.toString().trim()
                if (title.isEmpty()) {
                    Toast.makeText(fragment.requireContext(), "待办内容不能为空", Toast.LENGTH_SHORT).show()
                } else {
                    // The due time is read from the shared ref at click time and may be null.
                    val dueTime = selectedDueTime.element as Long?
                    fragment.viewLifecycleOwner.lifecycleScope.launch { CreateTodoTask(title, noteId, dueTime, fragment).run() }
                    dialog.dismiss()
                }
            }
            else -> {
                val decisionViews = first as List<View>
                val fragment = second as RecordingDetailFragment
                val noteId = third as String
                val originalSummaryJson = fourth as String
                val dialog = fifth as android.app.AlertDialog
                // toString() never yields null, so nothing is dropped and there is one entry per
                // view. Each view must contain an etContent EditText.
                val decisions = decisionViews.mapNotNull { it.findViewById<EditText>(R.id.etContent).text.toString().trim() }
                // Every empty entry is reported; saving only happens when none is empty
                val validDecisions = decisions.mapIndexedNotNull { index, decision ->
                    if (decision.isEmpty()) {
                        Toast.makeText(fragment.requireContext(), "第${index + 1}项不能为空", Toast.LENGTH_SHORT).show()
                        null
                    } else {
                        decision
                    }
                }
                // Every blank entry gets its own toast. For example, three entries with the second
                // one blank leave two valid ones; the sizes differ, so nothing is saved and the
                // dialog stays open.
                if (validDecisions.size == decisions.size) {
                    // The original summary JSON is passed along with the edited decisions.
                    fragment.viewLifecycleOwner.lifecycleScope.launch { SaveKeyDecisionsAction(originalSummaryJson, validDecisions, noteId, fragment).save() }
                    dialog.dismiss()
                }
            }
        }
    }
}
