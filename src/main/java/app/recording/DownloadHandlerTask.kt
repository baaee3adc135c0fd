/*
 * Routes one export request, by its ExportType, to the matching download method on
 * RecordingDetailHostActivity, passing along the size flag, the notes and the dialog. A summary
 * export first runs an upgrade permission check behind a progress dialog. Unsupported types and
 * any thrown exception close the dialog here and show a short toast. The three supported downloads
 * receive the dialog themselves.
 */
package app.recording

import android.app.Dialog
import android.util.Log
import android.widget.Toast
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import app.voice.DialogHelper
import app.voice.ExportType

class DownloadHandlerTask(
    private val downloadType: ExportType,
    private val activity: RecordingDetailHostActivity,
    private val dialog: Dialog,
    private val keepOriginalSize: Boolean,
    private val note: NoteEntity?,
    private val localNote: LocalVoiceNoteEntity?
) {
    suspend fun execute() {
        try {
            when (downloadType) {
                ExportType.SUMMARY -> {
                    // The check runs through DialogHelper.showProgressAndRun, whose Boolean result
                    // decides whether the summary download may start.
                    val hasPermission = DialogHelper.showProgressAndRun(
                        activity, "正在验证权限...", RecordingDetailUpgradeCheck(activity)::check
                    )
                    if (!hasPermission) {
                        // Without permission the dialog is closed and execute returns before any
                        // download begins.
                        dialog.dismiss()
                        return
                    }
                    activity.downloadSummary(keepOriginalSize, dialog)
                }
                ExportType.TRANSCRIPTION -> {
                    activity.handleDownloadChoice(keepOriginalSize, note, localNote, dialog)
                }
                ExportType.RECORDING -> {
                    activity.downloadOriginalRecording(keepOriginalSize, note, dialog)
                }
                else -> {
                    dialog.dismiss()
                    Toast.makeText(activity, "不支持的下载类型", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            Log.e("RecordingDetailHost", "处理下载失败", e)
            dialog.dismiss()
            Toast.makeText(activity, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
