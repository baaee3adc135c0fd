package com.solvenia.vv.ui.voice

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.config.ConfigManager
import app.recording.CheckExistingRecordingTask
import app.recording.DialogButtonClickListener
import app.recording.FileUploadState
import app.recording.RecordingFileInfoLoader
import app.recording.RecordingFileProgressClickListener
import app.recording.TranscriptionStartTask
import app.recording.TranscriptionStatusPoller
import app.recording.UploadRecordingLambda
import app.recording.retryTranscriptionFlow
import app.voice.AuthTokenStore
import app.voice.QuotaManager
import com.bumptech.glide.s
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.remote.dto.RecordingFileTranscriptionDTO
import com.solvenia.vv.databinding.ActivityRecordingFileProgressBinding
import com.solvenia.vv.ui.MainActivity
import java.io.File
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * Upload and transcription progress of an imported audio file ("file_uri"): uploads it through OSS, starts its
 * transcription, polls the status and opens the result page when it is done.
 */
class RecordingFileProgressActivity : AppCompatActivity() {
    val apiService: QuickNoteApiService by lazy { KoinJavaComponent.get(QuickNoteApiService::class.java) }
    val configManager: ConfigManager by lazy { KoinJavaComponent.get(ConfigManager::class.java) }
    val quotaManager: QuotaManager by lazy { KoinJavaComponent.get(QuotaManager::class.java) }
    /** The note the file becomes, made here as the local record id. */
    var localRecordId: String? = null
    val noteId: String? get() = localRecordId
    var fileId: String? = null
    /** The recording file's id on the server, under the names the page's helpers read. */
    val recordingFileId: String? get() = fileId
    var taskId: String? by ::fileId
    var transcriptionJobId: String? by ::fileId
    var fileUri: Uri? = null
    var recordingTitle: String? = null
    var scenarioId: String? = null
    var defaultScenario: String? = null
    var fileDuration: Int? = null
    val userId: String? get() = AuthTokenStore.getInstance(this).getUserId()
    var retryCount = 0
    var isCompleted = false
    var isProcessing = false
    val handler = Handler(Looper.getMainLooper())
    private val statusPoll = s(this, 6)
    /** When the poll started; it times out 10 minutes later. */
    var startTime = 0L
    lateinit var binding: ActivityRecordingFileProgressBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecordingFileProgressBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnRetry.setOnClickListener(RecordingFileProgressClickListener(this, 0))
        binding.btnUpgrade.setOnClickListener(RecordingFileProgressClickListener(this, 1))
        binding.btnBackHome.setOnClickListener(RecordingFileProgressClickListener(this, 2))
        localRecordId = intent.getStringExtra("note_id")
        recordingTitle = intent.getStringExtra("title")
        scenarioId = intent.getStringExtra("transcription_scenario")
        defaultScenario = scenarioId
        fileDuration = intent.getIntExtra("file_duration", 0)
        // a note opened from the list (NoteDetailNavigator) has its file on the server and no local one
        val uri = intent.getStringExtra("file_uri")?.let(Uri::parse) ?: if (noteId == null) return finish() else null
        fileUri = uri
        binding.fileName.text = uri?.let { getFileName(it) } ?: recordingTitle
        isProcessing = true
        updateProgress(FileUploadState.UPLOADING, "正在上传录音文件")
        // A note already on the server shows its transcription (without a local file, RecordingFileInfoLoader shows what
        // the server has or its error); else the file is uploaded.
        lifecycleScope.launch {
            if (uri == null) RecordingFileInfoLoader(this@RecordingFileProgressActivity, noteId!!).load()
            else noteId?.let { CheckExistingRecordingTask(this@RecordingFileProgressActivity, it)() } ?: openLocalFile(uri)
        }
    }

    /** Uploads the file at [uri], then transcribes it. */
    fun openLocalFile(uri: Uri) {
        lifecycleScope.launch { UploadRecordingLambda(this@RecordingFileProgressActivity, uri).run() }
    }

    fun showTranscription(dto: RecordingFileTranscriptionDTO, shouldExport: Boolean) = showResult(dto, shouldExport)
    fun showTranscriptionData(dto: RecordingFileTranscriptionDTO, shouldExport: Boolean) = showResult(dto, shouldExport)
    fun openFileUri(uri: Uri) = openLocalFile(uri)

    /** The recording file's transcription status; null when it can't be read. */
    suspend fun fetchStatus(id: String): RecordingFileTranscriptionDTO? =
        runCatching { apiService.getTranscriptionStatus(id).body()?.takeIf { it.isSuccess() }?.data }.getOrNull()

    /** Starts the transcription of recording file [id] again after a failure. */
    suspend fun retryTranscription(id: String) {
        fileId = id
        stopPolling() // a poll re-posted after its timeout would time out again before the restart
        retryCount = 0 // the failed reads before the retry don't count against the new run
        isProcessing = true
        binding.errorContainer.visibility = View.GONE
        binding.btnRetry.visibility = View.GONE
        binding.btnUpgrade.visibility = View.GONE
        binding.loadingContainer.visibility = View.VISIBLE
        retryTranscriptionFlow(this, id) // the start asked again (TranscriptionStartTask takes a file that has a job as started)
    }

    fun returnToHome() {
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    /** A copy of the file at [uri] in the cache, for the upload; null when it can't be read. */
    fun getFileFromUri(uri: Uri): File? = try {
        val file = File(cacheDir, "import_" + getFileName(uri))
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }?.let { file }
    } catch (e: Exception) {
        null
    }

    fun getFileName(uri: Uri): String =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        }?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "audio"

    /** Shows [text] as the status; null keeps the one shown. */
    fun updateProgress(state: FileUploadState?, text: String? = null) {
        text?.let { binding.tvStatus.text = it }
    }

    fun updateState(state: FileUploadState, text: String) = updateProgress(state, text)

    fun completeStage(state: FileUploadState) {}

    fun startTranscription() {
        lifecycleScope.launch { TranscriptionStartTask(this@RecordingFileProgressActivity).run() }
    }

    /** Asks whether to transcribe the file already on the server: cancel closes the page, start runs [continueFromDialog]. */
    fun showStartPrompt() {
        val dialog = AlertDialog.Builder(this).setMessage("录音文件已上传，是否开始转写？")
            .setNegativeButton("取消", null).setPositiveButton("开始转写", null).show()
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(DialogButtonClickListener(dialog, this, 0))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(DialogButtonClickListener(dialog, this, 1))
    }

    fun continueFromDialog() = startTranscription()

    /** Polls the transcription's status every 3 seconds until it is done, fails or times out. */
    fun onTranscriptionStarted() {
        startTime = System.currentTimeMillis()
        stopPolling()
        handler.post(statusPoll)
    }

    suspend fun checkTranscriptionStatus(id: String) = TranscriptionStatusPoller(this, id).poll()

    fun stopPolling() = handler.removeCallbacks(statusPoll)

    override fun onDestroy() {
        stopPolling()
        super.onDestroy()
    }

    fun showResult(dto: RecordingFileTranscriptionDTO, shouldExport: Boolean) {
        when (dto.transcriptionStatus) {
            RecordingFileTranscriptionDTO.TranscriptionStatus.COMPLETED.name -> showCompletion()
            RecordingFileTranscriptionDTO.TranscriptionStatus.FAILED.name -> showError(dto.transcriptionError ?: "转写失败")
            else -> {
                updateState(FileUploadState.TRANSCRIBING, "正在分析内容")
                // a note on the server when the page opened: an idle one asks to start (should_prompt_start), a running one is polled
                if (startTime == 0L) if (intent.getBooleanExtra("should_prompt_start", false)) showStartPrompt() else onTranscriptionStarted()
            }
        }
    }

    fun showCompletion() {
        isCompleted = true
        isProcessing = false
        updateState(FileUploadState.COMPLETED, "转写完成")
        startActivity(Intent(this, RecordingFileResultActivity::class.java).putExtra("note_id", noteId)
            .putExtra("transcription_scenario", scenarioId).putExtra("title", recordingTitle).putExtra("recordingType", "FILE")
            .putExtra("from_video_extract", intent.getBooleanExtra("from_video_extract", false)))
        finish()
    }

    /** A failed status read: tried again up to [MAX_RETRIES] times in a row. */
    fun showFailure() {
        if (++retryCount > MAX_RETRIES) showError("获取转写状态失败")
    }

    fun showFailure(message: String) = showError(message)

    fun showError(message: String) {
        isProcessing = false
        stopPolling()
        binding.loadingContainer.visibility = View.GONE
        binding.errorContainer.text = message
        binding.errorContainer.visibility = View.VISIBLE
        binding.btnRetry.visibility = View.VISIBLE
        binding.btnUpgrade.visibility = View.VISIBLE
    }

    /** An ISO date-time of the server, in milliseconds; null when it can't be read. */
    fun parseTimestamp(value: String?): Long? = try {
        java.time.LocalDateTime.parse(value).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val MAX_RETRIES = 3
    }
}
