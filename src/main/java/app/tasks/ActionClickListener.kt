/*
 * Routes a click to one of several dialog or screen actions chosen by kind, each branch casting
 * the four untyped arguments to the types it expects. Kinds 0 to 5 resolve a voice note, start a
 * phone-code login, check a link, name a folder, apply a custom date range and add a key-decision
 * row; any other kind stops a live recording. Arguments in the wrong positions fail only at click
 * time, with a ClassCastException.
 */
package app.tasks

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import java.time.LocalDate
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class ActionClickListener(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?
) : View.OnClickListener {
    /**
     * Accepts the dialog as a typed parameter in a different argument order and only reorders into
     * the primary constructor, so first is always the dialog.
     */
    constructor(second: Any?, third: Any?, fourth: Any?, first: androidx.appcompat.app.AlertDialog, kind: Int) :
        this(kind, first, second, third, fourth)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val dialog = first as androidx.appcompat.app.AlertDialog
                val ref = second as Ref.ObjectRef<com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity?>
                val transcriptionManager = third as app.voice.TranscriptionManager
                val activity = fourth as com.solvenia.vv.ui.MainActivity
                // Resolution runs on a new IO scope not tied to the activity lifecycle, and the
                // dialog is dismissed at once rather than after resolving finishes.
                kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch { app.tasks.NoteTypeResolver(ref, transcriptionManager, activity).resolve() }
                dialog.dismiss()
                return
            }

            1 -> {
                val etPhone = first as com.google.android.material.textfield.TextInputEditText
                val etCode = second as com.google.android.material.textfield.TextInputEditText
                val activity = third as com.solvenia.vv.ui.auth.CodeLoginActivity
                val checkboxAgreement = fourth as CheckBox
                val phone = etPhone.text?.toString() ?: ""
                val text = etCode.text?.toString() ?: ""
                // Checks run phone, then code, then agreement; only the first failure is reported,
                // so a bad phone with an empty code shows only the phone message.
                if (!com.solvenia.vv.ui.auth.CodeLoginActivity.isValidPhone(phone)) {
                    Toast.makeText(activity, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show()
                } else if (text.isEmpty()) {
                    Toast.makeText(activity, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT).show()
                } else if (!checkboxAgreement.isChecked) {
                    // An unchecked agreement opens the agreement dialog instead, and no login
                    // starts.
                    activity.showAgreementDialog(null)
                } else {
                    (activity.eventReportService.value as com.solvenia.vv.service.EventReportService).enqueueEvent(
                        "\u70b9\u51fb\u767b\u5f55-\u624b\u673a\u53f7\u767b\u5f55",
                        "CodeLoginActivity",
                        null,
                        null
                    )
                    val viewModel = activity.viewModel
                    // The click event is queued before login, which runs in viewModelScope and is
                    // therefore cancelled when the view model is cleared.
                    viewModel.viewModelScope.launch { app.auth.coroutine.LoginCoroutine(phone, viewModel, text).run() }
                    return
                }
            }

            2 -> {
                val etContent = second as EditText
                val daan = third as com.solvenia.vv.ui.document.DocumentAnalysisActivityNew
                val button = fourth as MaterialButton?
                val dialog = first as androidx.appcompat.app.AlertDialog
                // Trimming makes a whitespace-only link count as empty, which shows the prompt
                // toast.
                val link = etContent.text.toString().trim()
                if (link.isEmpty()) {
                    Toast.makeText(daan, "\u8bf7\u8f93\u5165\u94fe\u63a5", Toast.LENGTH_SHORT).show()
                } else {
                    // Left out of the build (README): app.document.analysis.LinkAnalysisTask (missing)
                    // daan.lifecycleScope.launch {
                    //     app.document.analysis.LinkAnalysisTask(button, daan, link, dialog).invoke()
                    // }
                    return
                }
            }

            3 -> {
                val etName = second as EditText
                val activity = third as com.solvenia.vv.ui.knowledge.FolderManagementActivity
                val onConfirm = fourth as (String) -> Unit
                val dialog = first as androidx.appcompat.app.AlertDialog
                // Whitespace-only names fail like empty ones; the dialog then stays open with the
                // field's error hint.
                val s = etName.text?.toString()?.trim() ?: ""
                if (s.isEmpty()) {
                    etName.error = activity.getString(R.string.category_name_hint)
                } else {
                    etName.error = null
                    // The dialog is dismissed only after onConfirm returns, so an exception from
                    // the callback leaves it open.
                    onConfirm(s)
                    dialog.dismiss()
                    return
                }
            }

            4 -> {
                val startDate = second as Ref.ObjectRef<LocalDate?>
                val endDate = third as Ref.ObjectRef<LocalDate?>
                val fragment = fourth as com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
                val dialog = first as androidx.appcompat.app.AlertDialog
                // If either end is still unpicked, a toast is shown and the dialog stays open.
                if (startDate.element == null || endDate.element == null) {
                    val incompleteText = fragment.getString(R.string.time_range_incomplete)
                    fragment.showToast(incompleteText)
                } else {
                    if (!fragment.getUserSession().isLoggedIn()) {
                        (if (startDate.element!!.isAfter(endDate.element!!)) (endDate.element!!) else (startDate.element!!))
                        // Without a logged-in session the filter is marked custom and the view
                        // model is cleared, but the picked dates are not stored on it.
                        fragment.timeFilter = app.viewmodel.tasks.DateFilter.CUSTOM
                        fragment.viewModel.clearAll()
                        fragment.updateTimeFilterSelection()
                        fragment.updateSearchResultsVisibility()
                        dialog.dismiss()
                    } else {
                        // Swap the dates when the range was picked backwards
                        val actualStart = if (startDate.element!!.isAfter(endDate.element!!)) endDate.element!! else startDate.element!!
                        // Example: a start on the 10th and an end on the 3rd give actualStart the
                        // 3rd and actualEnd the 10th; equal dates stay as picked since isAfter is
                        // false.
                        val actualEnd = if (startDate.element!!.isAfter(endDate.element!!)) startDate.element!! else endDate.element!!
                        fragment.timeFilter = app.viewmodel.tasks.DateFilter.CUSTOM
                        fragment.shouldReload = true
                        fragment.viewModel.dateFilter = app.viewmodel.tasks.DateFilter.CUSTOM
                        fragment.viewModel.startDate = actualStart
                        fragment.viewModel.endDate = actualEnd
                        // Filter and both dates are set on the view model first, so the forced
                        // refresh uses the new range.
                        fragment.viewModel.refreshNotes(true)
                        fragment.updateTimeFilterSelection()
                        fragment.updateSearchResultsVisibility()
                        dialog.dismiss()
                    }
                }
            }

            5 -> {
                val decisions = first as MutableList<String>
                val decisionViews = second as MutableList<android.view.View>
                val layout = third as LinearLayout
                val fragment = fourth as com.solvenia.vv.ui.voice.RecordingDetailFragment
                // Appends a blank decision text; focus below goes to the last row's etContent
                // field, and to nothing when decisionViews is empty.
                decisions.add("")
                // Left out of the build (README): RecordingDetailFragment has no fillKeyDecisionRows
                // com.solvenia.vv.ui.voice.RecordingDetailFragment.fillKeyDecisionRows(layout, decisionViews, decisions, fragment)
                decisionViews.lastOrNull()?.findViewById<EditText>(R.id.etContent)?.requestFocus()
            }

            else -> {
                val button = second as MaterialButton
                val bar = third as ProgressBar?
                val activity = fourth as com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
                val dialog = first as androidx.appcompat.app.AlertDialog
                // The button is disabled and blanked and the optional bar shown before
                // post-processing starts, so repeated taps cannot launch it again.
                button.setEnabled(false)
                button.setText("")
                bar?.setVisibility(View.VISIBLE)
                // isRecording is cleared on the click itself, before the post-processing coroutine
                // starts on a new main-thread scope outside the activity lifecycle.
                activity.isRecording = false
                kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch { app.recording.RiskPostProcessLambda(activity, dialog, button, bar).invoke() }
            }
        }
    }
}
