/*
 * Sends clicks on RecordingFileResultActivity views to actions selected by the integer lambda
 * given at construction: closing, refreshing, paging, saving and toggling speaker display. Actions
 * that suspend are launched in the activity's lifecycleScope. Activity fields such as noteId,
 * hideActions and isSpeakerToggling decide whether an action runs.
 */
package app.recording

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.dialog.LoadingDialog
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecordingFileResultClickListener(
    private val activity: RecordingFileResultActivity,
    private val lambda: Int
) : View.OnClickListener {


    override fun onClick(view: View?) {
        when (lambda) {
            0 -> {
                // While syncStatus is "FAILED", back opens the abandon dialog instead of closing
                // at once.
                if (activity.syncStatus == "FAILED") {
                    activity.showAbandonDialog()
                } else {
                    activity.finish()
                }
            }
            1 -> {
                activity.refreshTranscriptList(true)
            }
            2 -> {
                activity.refreshTranscriptList(false)
            }
            3 -> {
                activity.noteId?.let { id -> activity.lifecycleScope.launch(Dispatchers.Main) { RenameDialogTask(activity, id).run() } }
            }
            4 -> {
                // A page is requested only when actions are not hidden and showLoadMore is set,
                // and paging advances one step past currentPage.
                if (!activity.hideActions && activity.showLoadMore) {
                    activity.loadTranscriptionPage(activity.currentPage + 1)
                }
            }
            5 -> {
                activity.refreshTranscriptList(false)
            }
            6 -> {
                // This view has no click action
            }
            7 -> if (activity.noteId == null) {
                Toast.makeText(activity, "\u7b14\u8bb0\u4fe1\u606f\u9519\u8bef", Toast.LENGTH_SHORT).show()
            } else {
                // Save and back are disabled before the save task starts, and this listener does
                // not re-enable them.
                activity.binding.btnSave.apply { isEnabled = false
                    text = "\u4fdd\u5b58\u4e2d..." }
                activity.binding.btnBack.isEnabled = false
                activity.lifecycleScope.launch { SaveRecordingResultTask(activity).run() }
            }
            8 -> {
                activity.showAbandonDialog()
            }
            9 -> {
                // With no noteId the click does nothing. Otherwise hasMore is reset to true and
                // currentPage to 0 before page 0 is fetched.
                if (activity.noteId != null) {
                    activity.viewModel.mutableHasMore.value = true
                    activity.currentPage = 0
                    activity.loadTranscriptionPage(0)
                }
            }
            else -> {
                val noteId = activity.noteId
                if (noteId != null) {
                    // isSpeakerToggling blocks repeated clicks. It is set, and the button
                    // disabled, before the coroutine starts, and the requested state is the
                    // inverse of speakerDisplayEnabled.
                    if (!activity.isSpeakerToggling) {
                        val showSpeaker = !activity.speakerDisplayEnabled
                        activity.isSpeakerToggling = true
                        activity.binding.btnSpeakerToggle.isEnabled = false
                        val loadingDialog = LoadingDialog(activity).apply { showLoading("\u6b63\u5728\u8bbe\u7f6e") }
                        activity.lifecycleScope.launch { activity.refreshRecordingFileResult(showSpeaker, loadingDialog, noteId) }
                    }
                }
            }
        }
    }
}
