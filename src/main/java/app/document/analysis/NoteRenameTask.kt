/*
 * Renames a document from a dialog. The title request runs on the IO dispatcher. On success, the
 * activity's title, cached analysis response and document name are updated, a local save is
 * launched and a refresh flag is written. On a failed response or any exception, the dialog stays
 * open with its buttons re-enabled.
 */
package app.document.analysis

import android.app.Dialog
import android.content.Context
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.solvenia.vv.databinding.DialogSpeakerNoteBinding
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 重命名文档：在 IO 线程调用接口，成功后更新页面与本地数据并标记需要刷新；
 * 失败或异常时恢复对话框按钮并提示。
 */
class NoteRenameTask(
    private val activity: DocumentAnalysisReportActivity,
    private val newTitle: String,
    private val dialog: Dialog,
    private val dialogBinding: DialogSpeakerNoteBinding,
    private val noteId: String
) {

    suspend fun run() {
        try {
            val response = withContext(Dispatchers.IO) {
                NoteTitleUpdateTask(activity, noteId, newTitle).run()
            }

            // Both the HTTP status and the body's own success flag must hold, and a null body
            // counts as failure.
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                activity.binding.tvTitle.setText(newTitle)
                activity.analysisResponse = activity.analysisResponse?.copy(title = newTitle)
                // The local save runs in its own coroutine on the activity's scope, only when both
                // the response and the document id are non-null, and this method does not wait for
                // it.
                activity.analysisResponse?.let { r ->
                    activity.documentId?.let { docId ->
                        activity.lifecycleScope.launch {
                            UpdateNoteFieldLambda(activity, docId, r).run()
                        }
                    }
                }
                activity.updateDocumentName(newTitle)
                activity.analysisLoaded = true
                activity.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("needs_refresh", true)
                    .apply()
                Toast.makeText(activity, "文档名称已更新", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            } else {
                dialogBinding.btnSave.isEnabled = true
                dialogBinding.btnCancel.isEnabled = true
                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            dialogBinding.btnSave.isEnabled = true
            dialogBinding.btnCancel.isEnabled = true
            Toast.makeText(activity, "保存异常：${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
