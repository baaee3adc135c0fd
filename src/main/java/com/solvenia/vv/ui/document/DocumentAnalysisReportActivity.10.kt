package com.solvenia.vv.ui.document

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.dialog.ReminderDialog
import app.dialog.TodoEditDialog
import app.document.analysis.ActivityLazyBuilder
import app.document.analysis.ReminderDispatchAction
import app.document.analysis.ReportViewTask
import app.tasks.ActionLambda
import app.voice.DialogHelper
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding
import com.solvenia.vv.service.ActionDispatchLambda
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// This excerpt of DocumentAnalysisReportActivity covers the report's file sharing and
// opening, the to-do dialogs, the analysis start and cancel, and the loading and result
// view states.
class DocumentAnalysisReportActivity : AppCompatActivity() {
    lateinit var binding: ActivityDocumentAnalysisReportBinding

    var apiService: QuickNoteApiService? = null

    val handler: Handler = Handler(Looper.getMainLooper())

    val adapter by lazy(ActivityLazyBuilder(this))

    var analysisJob: Job? = null

    var analysisLoaded = false

    var pendingRunnable: ReportViewTask? = null

    var loaded = false

    fun shareOrOpenFile(file: File, share: Boolean) {
        if (share) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = when (file.extension.lowercase()) {
                "doc" -> "application/msword"
                "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                "pdf" -> "application/pdf"
                "m4a" -> "audio/mp4"
                else -> "*/*"
            }
            // The authority must match a FileProvider declared as the package name plus
            // ".fileprovider", or getUriForFile throws IllegalArgumentException.
            intent.putExtra(Intent.EXTRA_STREAM, androidx.core.content.FileProvider.getUriForFile(this, packageName + ".fileprovider", file))
            // Without this grant the receiving app cannot read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, "分享文件"))
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            val uri = androidx.core.content.FileProvider.getUriForFile(this, packageName + ".fileprovider", file)
            val mimeType = when (file.extension.lowercase()) {
                "doc" -> "application/msword"
                "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                "pdf" -> "application/pdf"
                "m4a" -> "audio/mp4"
                else -> "*/*"
            }
            intent.setDataAndType(uri, mimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // ACTION_VIEW throws ActivityNotFoundException when no installed app handles the MIME
            // type.
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "无法打开文件，请安装相应的应用", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun showTodoDialog(todo: TodoEntity) {
        // Reading this static field makes sure the dialog class is initialised.
        TodoEditDialog.FLAGS
        DialogHelper.showTodoEditor(this, ActionLambda(this, todo, 3))
    }

    fun startAnalysis(forceReanalyze: Boolean) {
        // Launched in lifecycleScope, so the analysis is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            startAnalysisInternal(forceReanalyze)
        }
    }

    fun showTodoReminder(todo: TodoEntity) {
        // Reading this static field makes sure the dialog class is initialised.
        ReminderDialog.FLAGS
        DialogHelper.showReminderDialog(this, todo.content, todo.dueDate, ReminderDispatchAction(this, todo, 1), ActionDispatchLambda(this, todo, 2))
    }

    fun setLoadingState(loading: Boolean) {
        if (loading) {
            binding.loadingState.visibility = View.VISIBLE
            binding.resultState.visibility = View.GONE
            binding.errorState.visibility = View.GONE

            // Any earlier timeout is removed first, so only one is ever pending and repeated calls
            // restart the 20-second wait.
            pendingRunnable?.let { handler.removeCallbacks(it) }
            pendingRunnable = ReportViewTask(this, 0)
            // 20000 ms is 20 s; the task runs only if loading has not ended by then.
            handler.postDelayed(pendingRunnable!!, 20000L)
        } else {
            binding.loadingState.visibility = View.GONE
            binding.resultState.visibility = View.VISIBLE
            binding.errorState.visibility = View.GONE

            // Ending the loading state drops the pending timeout so it cannot fire over the result
            // view.
            pendingRunnable?.let { handler.removeCallbacks(it) }
            pendingRunnable = null
        }
    }

    override fun finish() {
        if (analysisLoaded) {
            com.bumptech.glide.g_2.j(this)
            com.bumptech.glide.g_2.k(this)
        }
        super.finish()
    }

    fun cancelPendingJob() {
        if (analysisJob != null) {
            analysisJob?.cancel()
            // Cleared so later calls do nothing until a new job is stored.
            analysisJob = null
        }
    }

    fun showResultState() {
        loaded = false
        binding.reportProgress.visibility = View.VISIBLE
        binding.reportContent.visibility = View.GONE
        // The task is queued on the main thread and runs after the visibility changes above.
        binding.root.post(ReportViewTask(this, 2))
    }

}
