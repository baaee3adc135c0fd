/*
 * Acts as the callback run when an export type is picked in the download options dialog. For the
 * first two types (by ordinal) it first switches the dialog into a processing state. For every
 * type it then hands the type, dialog, includeLocal flag and the note and local note given at
 * construction to DownloadHandlerTask on the activity's lifecycle scope.
 */
package app.recording

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.voice.ExportType
import com.solvenia.vv.R
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.launch

/** 下载选项对话框中选定导出类型后的回调 (ExportType + dialog) */
class DownloadOptionsAction(
    private val activity: RecordingDetailHostActivity,
    private val includeLocal: Boolean,
    private val note: NoteEntity?,
    private val localNote: LocalVoiceNoteEntity?
) : (ExportType, Dialog) -> Unit {
    override fun invoke(type: ExportType, dialog: Dialog) {
        // 前两种导出类型先把对话框切换为处理中状态
        when (type.ordinal) {
            // Ordinals 0 and 1 run identical steps, and other ordinals skip straight to the task.
            // Reordering ExportType's constants changes which types get the processing state.
            0 -> {
                try {
                    val tvDialogTitle = dialog.findViewById<TextView>(R.id.tv_dialog_title)
                    val progress = dialog.findViewById<ProgressBar>(R.id.progress_loading)
                    tvDialogTitle?.text = "正在处理"
                    progress?.visibility = View.VISIBLE
                } catch (e: Exception) {
                    Log.e("DownloadOptionsDialog", "更新进度失败", e)
                }
                // Placed outside the try, so the dialog becomes non-cancelable even when finding
                // or updating its views throws.
                dialog.setCancelable(false)
            }

            1 -> {
                try {
                    val tvDialogTitle = dialog.findViewById<TextView>(R.id.tv_dialog_title)
                    val progress = dialog.findViewById<ProgressBar>(R.id.progress_loading)
                    tvDialogTitle?.text = "正在处理"
                    progress?.visibility = View.VISIBLE
                } catch (e: Exception) {
                    Log.e("DownloadOptionsDialog", "更新进度失败", e)
                }
                dialog.setCancelable(false)
            }
        }
        // The coroutine is tied to the activity's lifecycle, so it is cancelled if the activity is
        // destroyed before the task finishes.
        activity.lifecycleScope.launch {
            DownloadHandlerTask(type, activity, dialog, includeLocal, note, localNote).execute()
        }
    }
}
