package com.solvenia.vv.ui.texttospeech

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.config.ConfigManager
import app.tts.ProgressClickHandler
import app.tts.RecordCheckTask
import app.tts.RecordingFileInfoFetcher
import app.tts.RecordingUploadTask
import app.tts.TranscriptionStage
import app.tts.TranscriptionStatusPoller
import app.tts.startTranscription
import app.voice.QuotaManager
import com.bumptech.glide.s
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.remote.dto.RecordingFileTranscriptionDTO
import com.solvenia.vv.databinding.ActivityTextToSpeechProgressBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 录音文件转语音 - 进度页面：上传录音文件、识别文字，完成后进入文字编辑页再合成。
 * Extras: file_uri (a picked file) or note_id (a note whose file is being recognised).
 */
class TextToSpeechProgressActivity : AppCompatActivity(), KoinComponent {

    private val api: QuickNoteApiService by inject()
    val configManager: ConfigManager by inject()
    lateinit var quotaManager: QuotaManager
    lateinit var binding: ActivityTextToSpeechProgressBinding
    var noteId: String? = null
    var fileUri: Uri? = null
    var fileId: String? = null
    var recordId: String? = null
    var recordingId: String? = null
    var recordingFileId: String? = null
    var transcriptionId: String? = null
    var sessionId: String? = null
    var speakerId: String? = null
    var failureCount = 0
    val handler = Handler(Looper.getMainLooper())
    var taskId: String? = null
    var startTime = 0L

    fun apiService() = api
    fun getApiService() = api
    fun createApiService() = api
    fun quickNoteApi() = api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTextToSpeechProgressBinding.inflate(layoutInflater)
        setContentView(binding.root)
        quotaManager = QuotaManager(this)
        fileUri = intent.getStringExtra("file_uri")?.let(Uri::parse)
        noteId = intent.getStringExtra("note_id")
        binding.retryButton.setOnClickListener(ProgressClickHandler(this, 0))
        binding.closeButton.setOnClickListener(ProgressClickHandler(this, 1))
        val id = noteId
        when {
            // A note with its local file can fall back to uploading it; a note alone shows the server's record or its error.
            id != null && fileUri != null -> lifecycleScope.launch { RecordCheckTask(this@TextToSpeechProgressActivity, id)() }
            id != null -> lifecycleScope.launch { RecordingFileInfoFetcher(this@TextToSpeechProgressActivity, id).run() }
            fileUri != null -> openFile(fileUri!!)
            else -> showError("无法读取文件")
        }
    }

    fun openFile(uri: Uri) {
        binding.fileNameText.text = getFileName(uri)
        binding.fileNameText.visibility = View.VISIBLE
        setStage(TranscriptionStage.UPLOADING, "正在上传录音文件")
        lifecycleScope.launch { RecordingUploadTask(this@TextToSpeechProgressActivity, uri).run() }
    }

    fun getFileName(uri: Uri): String {
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
        }
        return uri.lastPathSegment ?: "audio"
    }

    fun setStage(stage: TranscriptionStage, status: String) {
        showStage(stage)
        binding.statusText.text = status
        binding.statusText.setTextColor(resources.getColor(R.color.text_secondary, theme))
        binding.progressPanel.visibility = View.VISIBLE
        binding.progressIndicator.visibility = View.VISIBLE
        binding.retryButton.visibility = View.GONE
    }

    fun updateStage(stage: TranscriptionStage, status: String = binding.statusText.text.toString()) = setStage(stage, status)

    fun showStage(stage: TranscriptionStage) {
        binding.stageText.text = if (stage == TranscriptionStage.UPLOADING) "1/2 上传文件" else "2/2 识别文字"
    }

    fun showError(message: String) {
        stopPolling()
        binding.statusText.text = message
        binding.statusText.setTextColor(resources.getColor(R.color.error_red, theme))
        binding.progressPanel.visibility = View.GONE
        binding.retryButton.visibility = if (recordingFileId != null) View.VISIBLE else View.GONE
    }

    fun showFailure(message: String) = showError(message)

    fun showMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    /** Follows transcriptionId: s(this, 3) queries it every 3 s and gives up after 10 minutes. */
    fun startPolling() {
        stopPolling()
        taskId = transcriptionId
        startTime = System.currentTimeMillis()
        handler.postDelayed(s(this, 3), 3000L)
    }

    /** taskId goes too, so the runnable's own re-post after a stop finds nothing to do. */
    fun stopPolling() {
        handler.removeCallbacksAndMessages(null)
        taskId = null
    }

    fun pollProgress() {
        val id = transcriptionId ?: return
        lifecycleScope.launch { checkTaskStatus(id) }
    }

    suspend fun checkTaskStatus(id: String) = TranscriptionStatusPoller(this, id).poll()

    fun onStatusQueryFailed() {
        if (++failureCount >= 3) showError("获取识别状态失败，请重试")
    }

    /** The recognition was (re)started: follow it. */
    fun onTranscriptionFinished() = startPolling()

    fun handleTranscriptionStatus(file: RecordingFileTranscriptionDTO, checkOnly: Boolean) {
        file.noteId?.let { noteId = it }
        when (file.transcriptionStatus?.uppercase()) {
            "COMPLETED" -> {
                stopPolling()
                startActivity(Intent(this, TranscriptionResultEditActivity::class.java).putExtra("note_id", noteId))
                finish()
            }
            "FAILED" -> showError(file.transcriptionError ?: "识别失败")
            "TRANSCRIBING" -> if (taskId == null && !checkOnly) startPolling()
            else -> if (!checkOnly) lifecycleScope.launch { startTranscription(this@TextToSpeechProgressActivity) }
        }
    }

    override fun onDestroy() {
        stopPolling()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun resolveFile(activity: TextToSpeechProgressActivity, uri: Uri): File? = try {
            val out = File(activity.cacheDir, "tts_upload_" + activity.getFileName(uri))
            activity.contentResolver.openInputStream(uri)?.use { input -> out.outputStream().use { input.copyTo(it) } }
            out.takeIf { it.exists() && it.length() > 0 }
        } catch (e: Exception) {
            null
        }

        @JvmStatic
        fun onUploadComplete(activity: TextToSpeechProgressActivity) {
            activity.fileId = activity.recordingId
            activity.recordingFileId = activity.recordingId
            activity.transcriptionId = activity.recordingId
            activity.lifecycleScope.launch { startTranscription(activity) }
        }

        @JvmStatic
        fun showRecord(activity: TextToSpeechProgressActivity, record: RecordingFileTranscriptionDTO, checkOnly: Boolean) =
            applyRecordingResult(activity, record, checkOnly)

        @JvmStatic
        fun applyRecordingResult(activity: TextToSpeechProgressActivity, record: RecordingFileTranscriptionDTO, checkOnly: Boolean) =
            showFileInfo(activity, record, checkOnly)

        @JvmStatic
        fun showFileInfo(activity: TextToSpeechProgressActivity, record: RecordingFileTranscriptionDTO, checkStatus: Boolean) {
            activity.fileId = record.id?.toString()
            activity.recordingFileId = activity.fileId
            activity.transcriptionId = activity.fileId
            record.fileName?.let { activity.binding.fileNameText.text = it; activity.binding.fileNameText.visibility = View.VISIBLE }
            activity.setStage(TranscriptionStage.TRANSCRIBING, "正在分析内容")
            activity.handleTranscriptionStatus(record, checkStatus)
        }

        @JvmStatic
        suspend fun fetchRecordingFile(activity: TextToSpeechProgressActivity, noteId: String): RecordingFileTranscriptionDTO? = try {
            val response = withContext(Dispatchers.IO) { activity.apiService().getRecordingFileByNoteId(noteId) }
            if (response.isSuccessful && response.body()?.isSuccess() == true) response.body()?.data else null
        } catch (e: Exception) {
            null
        }
    }
}
