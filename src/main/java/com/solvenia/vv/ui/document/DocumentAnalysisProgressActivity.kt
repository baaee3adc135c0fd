package com.solvenia.vv.ui.document

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.config.ConfigManager
import app.document.analysis.AnalysisStatusChecker
import app.document.analysis.ClickActionListener
import app.document.analysis.ConfirmAnalysisTypeCoroutine
import app.document.analysis.CountdownTask
import app.document.analysis.LoadAnalysisDetailAction
import app.document.analysis.ProgressClickListener
import app.document.analysis.ProgressDialogClickListener
import app.document.analysis.ProgressDismissListener
import app.document.analysis.UploadFileCoroutine
import app.document.analysis.saveLocalFilePath
import app.voice.AuthTokenStore
import app.voice.OssUploadTask
import app.voice.QuotaManager
import com.bumptech.glide.s
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.databinding.ActivityDocumentAnalysisProgressBinding
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

/**
 * Upload and analysis progress of a document ("file_uri" or "file_url", "analysis_type", "analysis_role"):
 * uploads the file through OSS, posts the analysis, polls it, asks on a type mismatch and opens the report.
 */
class DocumentAnalysisProgressActivity : AppCompatActivity() {
    lateinit var binding: ActivityDocumentAnalysisProgressBinding
    val apiService: QuickNoteApiService by lazy { KoinJavaComponent.get(QuickNoteApiService::class.java) }
    private val configManager: ConfigManager by lazy { KoinJavaComponent.get(ConfigManager::class.java) }
    /** The note the document becomes, made here. */
    var uploadId: String? = null
    var analysisType: String? = null
    var analysisRole: String? = null
    var fallbackScenario: String? = null
    /** Set while a type choice is sent; a refused one (false again) polls on, so the choice is offered again. */
    var confirmed = false
        set(value) { field = value; if (!value && mismatchHandled) { mismatchHandled = false; pollAnalysis() } }
    var mismatchHandled = false
    var typeCheckingSeen = false
    var isCountdownActive = false
    var pendingCountdown: Runnable? = null
    var countdownRunnable: Runnable? = null
    val handler = Handler(Looper.getMainLooper())
    /** The note the poll (s type 2: every 2 s, timing out 5 min after startTime) checks; null while none runs. */
    var taskId: String? = null
    /** The server has the document (its note made): a failure from here on is retried on the server. */
    var posted = false
    var startTime = 0L
    private val poller = s(this, 2)
    private var failed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDocumentAnalysisProgressBinding.inflate(layoutInflater)
        setContentView(binding.root)
        analysisType = intent.getStringExtra("analysis_type")
        fallbackScenario = analysisType
        analysisRole = intent.getStringExtra("analysis_role") ?: "READER"
        binding.btnPrimary.setOnClickListener(ProgressClickListener(this, 1))
        binding.btnSecondary.setOnClickListener(ProgressClickListener(this, 3))
        uploadId = intent.getStringExtra("note_id")
        // a document sent before (opened from a list through NoteDetailNavigator): its analysis is followed
        if (uploadId != null) return pollAnalysis()
        uploadId = UUID.randomUUID().toString()
        lifecycleScope.launch { upload() }
    }

    /** Copies the file, puts it in OSS and posts the analysis; a link is posted as it is. */
    private suspend fun upload() {
        val uri = intent.getStringExtra("file_uri")?.let { Uri.parse(it) }
        val fileUrl = intent.getStringExtra("file_url")
        binding.tvStatus.text = "正在上传文档..."
        try {
            val name = uri?.let { getFileName(it) } ?: fileUrl!!.substringAfterLast('/')
            binding.tvFileName.text = name
            // One folder a note, so another document of the same name does not replace this one's copy.
            val file = File(File(cacheDir, uploadId!!).apply { mkdirs() }, "doc_" + name)
            val ossUrl = if (uri != null) withContext(Dispatchers.IO) {
                contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                OssUploadTask(file, "document", configManager).upload()
            } else fileUrl
            if (ossUrl == null) return showError("上传失败")
            val response = withContext(Dispatchers.IO) {
                UploadFileCoroutine(this@DocumentAnalysisProgressActivity, ossUrl, name, file, name, analysisType!!, analysisRole).run()
            }
            val body = response.body()
            if (!response.isSuccessful || body?.isSuccess() != true) return showError(body?.message ?: "提交分析失败")
            posted = true
            if (uri != null) withContext(Dispatchers.IO) { saveLocalFilePath(file.absolutePath, uploadId!!) }
            pollAnalysis()
        } catch (e: Exception) {
            showError("上传失败: ${e.message}")
        }
    }

    private fun pollAnalysis() {
        if (taskId != null) return
        taskId = uploadId
        startTime = System.currentTimeMillis()
        failed = false
        binding.tvStatus.text = "正在分析文档..."
        // after a timeout the poller still ticks (it re-posts itself after stopPolling): keep one
        handler.removeCallbacks(poller)
        handler.post(poller)
    }

    suspend fun checkAnalysisStatus(id: String) = LoadAnalysisDetailAction(this, id, false).execute()

    fun stopPolling() {
        taskId = null
        handler.removeCallbacks(poller)
    }

    suspend fun loadAnalysis(noteId: String): DocumentAnalysisResponse? = try {
        withContext(Dispatchers.IO) { apiService.getDocumentAnalysisDetail(noteId) }.body()?.data
    } catch (e: Exception) {
        null
    }

    /** The names AnalysisResultLoader reads the detail once by: shown as the poll shows it, or its failure. */
    fun showAnalysisResult(response: DocumentAnalysisResponse, refresh: Boolean) = showAnalysis(response, refresh)

    fun handleAnalysisResultMissing() = showError("获取分析详情失败")

    fun showAnalysis(response: DocumentAnalysisResponse, refresh: Boolean) {
        when (response.analysisStatus?.uppercase()) {
            "COMPLETED" -> openAnalysisReport(response.noteId, response.scenario ?: analysisType ?: "")
            "FAILED" -> showError(response.analysisError ?: "分析失败")
            "TYPE_MISMATCH" -> if (!mismatchHandled) {
                stopPolling()
                showTypeMismatch(response.scenario ?: fallbackScenario ?: "未知", response.detectedScenario ?: "未知", response.noteId)
            }
            "TYPE_CHECKING" -> typeCheckingSeen = true
            else -> binding.progressText.text = "分析中..."
        }
    }

    /** The chosen type differs from the one detected: the user keeps theirs or takes the detected one. */
    fun showTypeMismatch(scenario: String, detected: String, noteId: String) {
        mismatchHandled = true
        val showing = Ref.BooleanRef().apply { element = true }
        val keep = MaterialButton(this).apply { text = "继续使用$scenario" }
        val useDetected = MaterialButton(this).apply { text = "使用检测到的类型" }
        val box = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            addView(keep)
            addView(useDetected)
        }
        val dialog = MaterialAlertDialogBuilder(this).setTitle("文档类型不一致")
            .setMessage("检测到文档更像“$detected”").setView(box).setCancelable(false).create()
        keep.setOnClickListener(ClickActionListener(showing, this, dialog, noteId, scenario, keep, 0))
        useDetected.setOnClickListener(ClickActionListener(this, showing, dialog, noteId, detected, useDetected))
        dialog.setOnDismissListener(ProgressDismissListener(showing, this))
        dialog.show()
        val seconds = Ref.IntRef().apply { element = COUNTDOWN_SECONDS }
        useDetected.text = "使用检测到的类型(${seconds.element}秒)"
        countdownRunnable = CountdownTask(this, showing, seconds, useDetected, dialog, noteId, detected).also { pendingCountdown = it }
        isCountdownActive = true
        handler.postDelayed(countdownRunnable!!, 1000L)
    }

    fun startAnalysis(noteId: String, type: String) {
        confirmed = true
        lifecycleScope.launch { ConfirmAnalysisTypeCoroutine(this@DocumentAnalysisProgressActivity, type, noteId)() }
    }

    fun onAnalysisConfirmed() = pollAnalysis()

    fun openAnalysisReport(noteId: String, type: String) {
        stopPolling()
        startActivity(Intent(this, DocumentAnalysisReportActivity::class.java)
            .putExtra("note_id", noteId).putExtra("analysis_type", type))
        finish()
    }

    fun showFailure(message: String) = showError(message)

    fun showError(message: String) {
        stopPolling()
        failed = true
        binding.loadingIndicator.visibility = View.GONE
        binding.tvStatus.text = message
        binding.btnPrimary.visibility = View.VISIBLE
        binding.btnSecondary.visibility = View.VISIBLE
    }

    /** After a failure the primary button retries (the upload again when it never reached the analysis); before one it does nothing. */
    fun handlePrimaryAction() {
        if (!failed) return
        if (intent.hasExtra("note_id") || posted) return retryAnalysis()
        showRetrying()
        lifecycleScope.launch { upload() }
    }

    fun handleSecondaryAction() = finish()

    /** A retry under way: the spinner in place of the failure's buttons. */
    private fun showRetrying() {
        binding.loadingIndicator.visibility = View.VISIBLE
        binding.btnPrimary.visibility = View.GONE
        binding.btnSecondary.visibility = View.GONE
    }

    fun retryAnalysis() {
        showRetrying()
        lifecycleScope.launch {
            val ok = try {
                apiService.retryDocumentAnalysis(uploadId!!, analysisRole!!).body()?.isSuccess() == true
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            }
            if (ok) pollAnalysis() else showFailedDialog()
        }
    }

    private fun showFailedDialog() {
        val dialog = AlertDialog.Builder(this).setMessage("重试失败").create()
        val retry = MaterialButton(this).apply { text = "重试" }
        val close = MaterialButton(this).apply { text = "关闭" }
        dialog.setView(android.widget.LinearLayout(this).apply { addView(retry); addView(close) })
        retry.setOnClickListener(ProgressDialogClickListener(dialog, this, 1))
        close.setOnClickListener(ProgressDialogClickListener(dialog, this, 0))
        dialog.show()
    }

    val deviceId: String get() = KoinJavaComponent.get<QuotaManager>(QuotaManager::class.java).getDeviceId()
    val userId: String get() = AuthTokenStore.getInstance(this).getUserId() ?: ""

    private fun getFileName(uri: Uri): String =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        }?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "document"

    /** Back on the page, the analysis is asked again, so a type mismatch met meanwhile is offered (AnalysisStatusChecker). */
    override fun onResume() {
        super.onResume()
        uploadId?.let { id -> lifecycleScope.launch { AnalysisStatusChecker(this@DocumentAnalysisProgressActivity, id).check() } }
    }

    override fun onDestroy() {
        stopPolling()
        countdownRunnable?.let { handler.removeCallbacks(it) }
        super.onDestroy()
    }

    companion object {
        private const val COUNTDOWN_SECONDS = 10

        suspend fun fetchAnalysisResult(activity: DocumentAnalysisProgressActivity, noteId: String) = activity.loadAnalysis(noteId)
    }
}
