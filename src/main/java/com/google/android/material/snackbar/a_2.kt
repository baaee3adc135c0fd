/*
 * Routes clicks from many unrelated screens through one View.OnClickListener, choosing the action
 * by an integer selector fixed at construction. Each branch casts the two stored values to the
 * types it needs, then forwards the click to an adapter callback or acts on a dialog, activity or
 * fragment. The casts are unchecked, so the creator of each listener must pair the selector with
 * matching values, or the click throws a cast exception instead of failing at construction.
 * Several branches dismiss a dialog before starting work that outlives it.
 */
package com.google.android.material.snackbar

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.c_2
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.voice.AudioFileItem
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import com.solvenia.vv.data.api.QuotaUsageLogResponse
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.data.model.ChatMessage
import com.solvenia.vv.databinding.ActivityDocumentQaBinding
import com.solvenia.vv.databinding.DialogSpeakerNoteBinding
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.adapters.FolderAdapter
import com.solvenia.vv.ui.adapters.TodoGroupAdapter
import com.solvenia.vv.ui.auth.CodeLoginActivity
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.auth.OauthActivity
import com.solvenia.vv.ui.notes.ChatAdapter
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import com.solvenia.vv.ui.document.DocumentQaActivity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.sync.SyncSettingsActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import com.solvenia.vv.ui.texttospeech.VoiceSelectionAdapter
import com.solvenia.vv.ui.viewmodel.PersonalCenterViewModel
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import com.solvenia.vv.ui.voice.TextToSpeechFragment
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import app.viewmodel.tasks.DateFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.dialog.DownloadOption
import a4.TodoGroupItem
import app.tts.DeleteResultCoroutine
import app.tts.VoiceItem
import app.recording.AudioFileListAdapter
import app.recording.DiscardRecordingTask
import app.tasks.ClickHandler2

/**
 * Click listener shared by many screens. The [selector] picks the action,
 * [first] and [second] are the values that action works on.
 */
class a_2(
    val first: Any?,
    val second: Any?,
    val selector: Int,
) : View.OnClickListener {

    /**
     * The suppression covers the casts to function types in branches 4 and 15, whose parameter
     * types cannot be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        // Any selector with no branch of its own, negative or above 22, falls into the else branch
        // and is handled as a VoiceRecordLiveActivity with a SharedPreferences.
        when (selector) {
            0 -> {
                // Left out of the build (README): Material's synthetic Snackbar.a, in no public version
                // Snackbar.a(first as Snackbar, second as View.OnClickListener, v)
            }
            1 -> {
                // Left out of the build (README): needs callbacks.ProfileObserver (missing), MainActivity.alertDialog, its private personal-center fields, PersonalCenterViewModel.verified
                // val dialog = first as AlertDialog
                // val act = second as MainActivity
                // dialog.dismiss()
                // act.alertDialog = null
                // // Skips setup when a view model already exists, when observers are already
                // // registered, or when the activity is ending. Without this check, each click would
                // // attach another pair of observers.
                // if (
                //     act.personalCenterViewModel == null &&
                //     act.observersRegistered.not() &&
                //     !act.isDestroyed &&
                //     !act.isFinishing
                // ) {
                //     act.personalCenterViewModel = ViewModelProvider(
                //         act,
                //         ViewModelProvider.AndroidViewModelFactory.getInstance(act.application)
                //     ).get(PersonalCenterViewModel::class.java)
                //     // The integer picks which ProfileObserver behaviour is used: 0 is attached to
                //     // verified and 1 to nickname.
                //     act.personalCenterLoadingObserver = ProfileObserver(act, 0)
                //     act.personalCenterStatusObserver = ProfileObserver(act, 1)
                //     act.personalCenterViewModel?.verified?.observe(act, act.personalCenterLoadingObserver!!)
                //     act.personalCenterViewModel?.nickname?.observe(act, act.personalCenterStatusObserver!!)
                //     act.personalCenterViewModel?.loadProfile()
                // }
            }
            2 -> {
                // The holder only forwards the bound Folder to its onFolderClick callback, so the
                // click's effect is whatever that callback does.
                val holder = first as FolderAdapter.FolderViewHolder
                val folder = second as Folder
                holder.onFolderClick.invoke(folder)
            }
            3 -> {
                val adapter = first as TodoGroupAdapter
                val group = second as TodoGroupItem
                // Only the group's noteId is passed on, not the whole item. If the adapter has no
                // onGroupClick set, the click does nothing.
                adapter.onGroupClick?.invoke(group.noteId)
            }
            4 -> {
                // The callback may be null, and then the click is ignored. A null second value,
                // though, still throws, because it is cast to a non-null String.
                val onNoteClick = first as ((String) -> Unit)?
                val noteId = second as String
                onNoteClick?.invoke(noteId)
            }
            5 -> {
                // Left out of the build (README): needs login.SendCodeTask (missing)
                // // Null editor text becomes an empty string, so it still goes through isValidPhone
                // // and gets the toast.
                // val inputText = (first as TextInputEditText).text?.toString() ?: ""
                // val act = second as CodeLoginActivity
                // if (!CodeLoginActivity.isValidPhone(inputText)) {
                //     Toast.makeText(act, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                // } else {
                //     val viewModel = act.viewModel
                //     // Runs in viewModelScope, so the request is cancelled when the view model is
                //     // cleared, not when the activity is destroyed.
                //     viewModel.viewModelScope.launch(
                //         block = (SendCodeTask(viewModel, inputText, null) as suspend CoroutineScope.() -> Unit)
                //     )
                // }
            }
            6 -> {
                val checkbox = first as CheckBox
                val act = second as CodeLoginActivity
                // With the box unchecked, login waits behind the agreement dialog and runs only
                // through the lambda passed to it. With the box checked, login runs at once.
                if (!checkbox.isChecked) {
                    act.showAgreementDialog { act.login() }
                } else {
                    act.login()
                }
            }
            7 -> {
                val dialog = first as AlertDialog
                val act = second as LoginActivity
                dialog.dismiss()
                // Clearing the field after dismissing drops the activity's reference to a dialog
                // that is no longer shown.
                act.agreementDialog = null
            }
            8 -> {
                val act = first as OauthActivity
                val dlg = second as AlertDialog
                // The flag and the privacy state are both set before the login button's click is
                // replayed. The replayed click therefore runs after both changes.
                act.hasStarted = true
                act.quickLogin?.setPrivacyState(true)
                dlg.dismiss()
                act.loginButton?.performClick()
            }
            9 -> {
                val opt = first as DownloadOption
                val radio = second as MaterialRadioButton
                // A disabled option leaves the radio button as it was, so the click changes no
                // selection.
                if (opt.enabled) {
                    radio.isChecked = true
                }
            }
            10 -> {
                val act = first as DocumentAnalysisReportActivity
                val currentTitle = second as String
                val docId = act.documentId
                // Without a document id the rename dialog is never built, and the user sees only a
                // short toast.
                if (docId == null) {
                    Toast.makeText(act, "缺少笔记ID，无法编辑", Toast.LENGTH_SHORT).show()
                } else {
                    val dialog = Dialog(act)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.apply {
                        c_2.z(0, this)
                    }
                    val binding = DialogSpeakerNoteBinding.inflate(act.layoutInflater)
                    dialog.setContentView(binding.root)

                    // The dialog takes three quarters of the screen width. On a 1080 px wide
                    // display that gives 810 px, and the height wraps its content.
                    val width = (act.resources.displayMetrics.widthPixels * 0.75f).toInt()
                    dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

                    binding.tvTitle.text = "编辑文档名称"
                    binding.editNote.hint = "请输入文档名称"
                    binding.editNote.setText(currentTitle)
                    // Moves the cursor to the end of the prefilled title. A null text gives
                    // position 0.
                    binding.editNote.setSelection(binding.editNote.text?.length ?: 0)

                    binding.btnCancel.setOnClickListener { dialog.dismiss() }
                    // The trailing 1 is the action selector inside ClickHandler2.
                    binding.btnSave.setOnClickListener(
                        ClickHandler2(binding, act, currentTitle, dialog, docId, 1)
                    )
                    // Cancel only closes the dialog. Saving is handed to ClickHandler2 along with
                    // the binding, activity, original title, dialog and document id.
                    dialog.show()
                }
            }
            11 -> {
                val binding = first as ActivityDocumentQaBinding
                val act = second as DocumentQaActivity
                // Null or whitespace-only input trims to an empty string, so nothing is sent and
                // the field keeps its text.
                val text = binding.etQuestion.text?.toString()?.trim().orEmpty()
                if (text.isNotEmpty()) {
                    act.sendQuestion(text)
                    // The field is cleared only after the question has been handed to
                    // sendQuestion.
                    binding.etQuestion.text?.clear()
                }
            }
            12 -> {
                val act = first as KnowledgeBaseFragment
                val dlg = second as AlertDialog
                // A logged-in user gets a full reset: the filter goes back to ALL, the start and
                // end dates are cleared, and notes are reloaded with refreshNotes(true).
                if (act.getUserSession().isLoggedIn()) {
                    act.timeFilter = DateFilter.ALL
                    act.shouldReload = true
                    act.viewModel.dateFilter = DateFilter.ALL
                    act.viewModel.startDate = null
                    act.viewModel.endDate = null
                    act.viewModel.refreshNotes(true)
                    act.updateTimeFilterSelection()
                    act.updateSearchResultsVisibility()
                    dlg.dismiss()
                } else {
                    // A user who is not logged in gets no reload. The filter goes back to ALL and
                    // the view model's data is cleared, and the same UI updates and dismissal
                    // follow as in the logged-in path.
                    act.timeFilter = DateFilter.ALL
                    act.viewModel.clearAll()
                    act.updateTimeFilterSelection()
                    act.updateSearchResultsVisibility()
                    dlg.dismiss()
                }
            }
            13 -> {
                val dialog = first as AlertDialog
                val activity = second as MembershipActivity
                // The dialog is dismissed before finish, so it is closed while the activity still
                // exists.
                dialog.dismiss()
                activity.finish()
            }
            14 -> {
                val holder = first as ChatAdapter.ChatViewHolder
                val msg = second as ChatMessage
                holder.onMessageClick.invoke(msg)
            }
            15 -> {
                (first as (QuotaUsageLogResponse) -> Unit)
                    .invoke(second as QuotaUsageLogResponse)
            }
            16 -> {
                val dialog = first as AlertDialog
                val activity = second as TextToSpeechResultActivity
                dialog.dismiss()
                // The deletion runs in the activity's lifecycleScope, so it is cancelled if the
                // activity is destroyed first. The dialog is already gone by the time it starts.
                activity.lifecycleScope.launch { DeleteResultCoroutine(activity).run() }
            }
            17 -> {
                val adapter = first as VoiceSelectionAdapter
                val voice = second as VoiceItem
                adapter.onVoiceClick.invoke(voice)
            }
            18 -> {
                val adapter = first as AudioFileListAdapter
                val item = second as AudioFileItem
                adapter.onItemClick.invoke(item)
            }
            19 -> {
                val dialog = first as AlertDialog
                val host = second as RecordingDetailHostActivity
                dialog.dismiss()
                // The dialog is dismissed before the sync settings screen is opened on top of the
                // host.
                host.startActivity(Intent(host, SyncSettingsActivity::class.java))
            }
            20 -> {
                val preferences = first as SharedPreferences
                val activity = second as RecordingFileResultActivity
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. The hint bar refresh that follows, in the same process, therefore
                // sees the flag as true.
                preferences.edit().putBoolean("hint_dismissed", true).apply()
                activity.updateHintBar()
            }
            21 -> {
                val dialog = first as AlertDialog
                val activity = second as RecordingFileResultActivity
                dialog.dismiss()
                // The discard runs in the activity's lifecycleScope after the confirmation dialog
                // is dismissed, and it stops if the activity is destroyed.
                activity.lifecycleScope.launch { DiscardRecordingTask(activity)() }
            }
            22 -> {
                val fragment = first as TextToSpeechFragment
                val dialog = second as Dialog
                // requireContext throws if the fragment is not attached. In that case the
                // membership screen is not opened and the dialog stays open.
                fragment.startActivity(Intent(fragment.requireContext(), MembershipActivity::class.java))
                dialog.dismiss()
            }
            else -> {
                val activity = first as VoiceRecordLiveActivity
                val prefs = second as SharedPreferences
                // The hint is hidden at once, and the same flag as in branch 20 is stored, so the
                // dismissal persists beyond this view.
                activity.binding.layoutHint.visibility = View.GONE
                prefs.edit().putBoolean("hint_dismissed", true).apply()
            }
        }
    }
}
