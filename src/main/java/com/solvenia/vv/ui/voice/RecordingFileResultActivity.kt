/*
 * Displays a recording's transcript result screen and lets the user page through it, toggle
 * speaker display, export it and discard it. onCreate reads the intent extras, finishes at once if
 * note_id is missing, sets up the ViewModel, services and ConfigManager, then hands setup to
 * initializeRecordingResult. Note data comes back through applyNoteDetail (a remote DTO) or
 * applyNoteEntity (a local row), and both refresh the title, scenario tag and speaker state.
 * Export goes quota check, then format choice, then local generation or server download, then a
 * success dialog that opens or shares the file through a FileProvider URI. syncStatus "FAILED"
 * makes exports read the local database instead of the server and hides the speaker toggle and
 * action buttons.
 */
package com.solvenia.vv.ui.voice

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.databinding.ActivityRecordingFileResultBinding
import com.solvenia.vv.ui.viewmodel.RecordingFileResultViewModel
import com.solvenia.vv.ui.voice.adapter.TranscriptionAdapter
import app.config.ConfigManager
import app.dialog.ProgressDialog
import app.recording.ExportFormat
import recording.ExportQuotaCheckTask
import app.recording.ExportFormatDialogTask
import app.recording.NoteByIdQuery
import app.recording.ResultDownloadTask
import app.recording.TaskStatusPoller
import app.recording.loadRecordingFileStats
import app.recording.ExportRecordingTask
import app.recording.RecordingFileResultLoader
import app.recording.initializeRecordingResult
import app.recording.RecordingStatsUpdater
import app.recording.NoteFlagUpdater
import app.viewmodel.tasks.LoadTranscriptPagesAction
import app.voice.AuthTokenStore
import app.voice.DialogHelper
import app.voice.DownloadTaskCompleter
import app.voice.DownloadTaskInsertion
import app.voice.DownloadTaskQuery
import app.voice.CacheFileDeleter
import app.voice.ExportType
import app.voice.MarkDownloadTaskFailed
import app.voice.OssDownloadTask
import voice.PaymentMethodRegistry
import app.voice.DocumentOperationType
import voice.RemoteSegmentsLoader
import app.voice.SubtitleExporter
import app.voice.TranscriptTextExporter
import app.voice.TranscriptionManager
import app.voice.UserInfoCache
import app.voice.WordExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 录音文件转录结果页面
 */
class RecordingFileResultActivity : AppCompatActivity() {
    /**
     * Inflated in onCreate before any other setup, so every view-updating method here may only run
     * after onCreate has called setContentView.
     */
    lateinit var binding: ActivityRecordingFileResultBinding
    /**
     * Read by refreshTranscriptAdapter, which applyNoteDetail and applyNoteEntity call, so it must
     * be assigned before either runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var transcriptionAdapter: TranscriptionAdapter
    /**
     * Created only after the noteId check in onCreate; its isLoading, hasMore, isEmpty and
     * mutableLoadComplete values drive paging and which buttons are visible.
     */
    lateinit var viewModel: RecordingFileResultViewModel

    /**
     * Local transcript store; exports read segments from it instead of the server when syncStatus
     * is "FAILED".
     */
    lateinit var transcriptionManager: TranscriptionManager

    /**
     * Both services are fetched from Koin in onCreate; downloadAndOpenFile fetches its own
     * ConfigManager again instead of using the field.
     */
    lateinit var apiService: QuickNoteApiService
    lateinit var configManager: ConfigManager

    /**
     * From the "note_id" extra; onCreate finishes the activity when it is null, which is why
     * loadTranscriptionPage can use noteId!!.
     */
    var noteId: String? = null
    /**
     * Last fallback for the scenario tag and the next-to-last one for the title when the note has
     * neither.
     */
    var transcriptionScenario: String? = null
    /**
     * Comes first in applyNoteEntity's title choice, but applyNoteDetail ignores it and uses the
     * DTO title.
     */
    var initialTitle: String? = null // 从入参传进来的标题
    /**
     * syncRealtimeRecording does nothing unless this equals "REALTIME".
     */
    var recordingType: String? = null
    /**
     * The value "FAILED" sends every export to local segments and hides the speaker toggle and
     * action buttons.
     */
    var syncStatus: String? = null

    // 分页状态
    var currentPage = 0
    val pageSize = 20  // 建议每页记录数
    /**
     * When true, an empty list still keeps its export and speaker buttons, and the load-more
     * button is hidden.
     */
    var hideActions: Boolean = false
    var showLoadMore: Boolean = true
    /**
     * Defaults to true; an intent extra overrides it, otherwise the note's stored value does once
     * loaded. refreshTranscriptAdapter pushes it into the adapter.
     */
    var speakerDisplayEnabled: Boolean = true
    /**
     * Tells an absent extra apart from one that is true, so a stored note value may replace the
     * default only when the caller passed no extra.
     */
    var hasSpeakerDisplayExtra: Boolean = false
    var pendingUploadResume: Boolean = false
    var isLoadingMore: Boolean = false
    var isExporting: Boolean = false
    // Set when the local note's transcript is complete: the list then loads from the local copy only
    var unusedFlag: Boolean = false
    var isSpeakerToggling: Boolean = false

    /** Back behaves as the back button. */
    class BackPressedCallback(private val activity: RecordingFileResultActivity) : androidx.activity.OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = app.recording.RecordingFileResultClickListener(activity, 0).onClick(null)
    }

    /** Loads the next page when the list is scrolled to its end while more pages remain. */
    class ScrollPositionListener(private val activity: RecordingFileResultActivity) : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
            // dy > 0 only counts downward scrolls; canScrollVertically(1) false means the bottom
            // edge is reached. Several events at the bottom can fire together, and
            // loadTranscriptionPage's isLoading check drops the extra calls.
            if (dy > 0 && !recyclerView.canScrollVertically(1) && activity.viewModel.hasMore.value == true) {
                activity.loadTranscriptionPage(activity.currentPage + 1)
            }
        }
    }


    /**
     * Writes baseText to the stats line; for VIP users it appends an AI-generated notice styled
     * grey and 12dp.
     */
    fun setSubtitle(baseText: String) {
        val isVipUser = PaymentMethodRegistry.getInstance(this).isVipUser()

        if (!isVipUser) {
            binding.tvRecordingStats.text = baseText
        } else {
            val extraText = " · 内容由Ai转录生成"
            val fullText = baseText + extraText
            val spannable = SpannableString(fullText)

            val colorSpan = ForegroundColorSpan(Color.parseColor("#9CA3AF"))
            val sizeSpan = AbsoluteSizeSpan(12, true)

            // Both spans run from baseText.length to fullText.length, so only the suffix is
            // styled. For a 10-character baseText the 12-character suffix spans 10 to 22 and the
            // base text keeps the view's style.
            spannable.setSpan(colorSpan, baseText.length, fullText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(sizeSpan, baseText.length, fullText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            binding.tvRecordingStats.text = spannable
        }
    }

    companion object {
        /**
         * Log tag shared by every Log.e call in this activity.
         */
        private const val TAG = "RecordingFileResult"
    }

    /**
     * Deletes the cached Word-transcription file and the plain-text file for this note, one after
     * the other on the IO dispatcher. They are keyed by the same note id and export types that
     * exportWord and exportTxt use for their paths, and those exports reuse any file already at
     * that path.
     */
    suspend fun prepareTextFiles(noteId: String) {
        withContext(Dispatchers.IO) {
            CacheFileDeleter(this@RecordingFileResultActivity, noteId, ExportType.TRANSCRIPTION).delete()
        }
        withContext(Dispatchers.IO) {
            CacheFileDeleter(this@RecordingFileResultActivity, noteId, ExportType.PLAIN_TEXT).delete()
        }
    }

    /**
     * Applies a server note: title, scenario tag and speaker flag, then starts the stats update
     * that also receives autoPrepareText.
     */
    fun applyNoteDetail(note: NoteDetailDTO, autoPrepareText: Boolean) {
        // ifEmpty only replaces an empty title; unlike applyNoteEntity, the title passed in the
        // intent is not considered here.
        val displayTitle = note.title.ifEmpty { "录音文件转录结果" }
        showTitle(displayTitle)

        // Scenario precedence is DTO value, then intent extra, then the default label; the same
        // value sets the tag text and its background.
        val scenario = note.scenario ?: transcriptionScenario ?: "通用录音"
        binding.tvScenario.text = scenario
        applyScenarioStyle(scenario)

        val dtoSpeakerEnabled = note.speakerDisplayEnabled
        // An explicit intent extra beats the stored setting; with no extra, a null DTO value
        // leaves the current flag as it is. Both branches refresh the adapter so the toggle and
        // hint bar match.
        if (hasSpeakerDisplayExtra) {
            refreshTranscriptAdapter()
        } else {
            dtoSpeakerEnabled?.let { speakerDisplayEnabled = it }
            refreshTranscriptAdapter()
        }

        // Copied into a local val because the property is a mutable var and cannot be smart-cast
        // to non-null inside the coroutine.
        val noteId = this.noteId
        if (noteId != null) {
            lifecycleScope.launch(Dispatchers.Main) {
                // Runs on the Main dispatcher because the updater works with this activity's
                // views.
                RecordingStatsUpdater(
                    this@RecordingFileResultActivity,
                    note,
                    autoPrepareText,
                    noteId
                ).update()
            }
        }
    }

    /**
     * Applies a locally stored note the same way as applyNoteDetail, but with a longer title
     * fallback chain and a fixed true for the stats loader.
     */
    fun applyNoteEntity(note: NoteEntity) {
        // takeIf { isNotEmpty } lets empty strings fall through as well as nulls. Example:
        // initialTitle "" and note.title "Weekly sync" gives "Weekly sync"; if every candidate is
        // null or empty the default label is used.
        val displayTitle = initialTitle?.takeIf { it.isNotEmpty() }
            ?: note.title.takeIf { it.isNotEmpty() }
            ?: note.scenario?.takeIf { it.isNotEmpty() }
            ?: transcriptionScenario?.takeIf { it.isNotEmpty() }
            ?: "录音文件转录结果"
        showTitle(displayTitle)

        val scenario = note.scenario ?: transcriptionScenario ?: "通用录音"
        binding.tvScenario.text = scenario
        applyScenarioStyle(scenario)

        val entitySpeakerEnabled = note.speakerDisplayEnabled
        // Same precedence as in applyNoteDetail: an intent extra wins, and a null entity value
        // keeps the current flag.
        if (hasSpeakerDisplayExtra) {
            refreshTranscriptAdapter()
        } else {
            entitySpeakerEnabled?.let { speakerDisplayEnabled = it }
            refreshTranscriptAdapter()
        }

        val noteId = this.noteId
        if (noteId != null) {
            lifecycleScope.launch(Dispatchers.Main) {
                loadRecordingFileStats(
                    note,
                    true,
                    noteId
                )
            }
        }
    }

    /**
     * Turns an epoch-millisecond timestamp into a Chinese relative label by comparing it with the
     * current time and with local midnight.
     */
    fun formatRelativeTime(timestamp: Long): String {
        val now = System.currentTimeMillis()
        val diff = now - timestamp

        // Local midnight today in the default time zone; the "today" and "yesterday" branches
        // compare against it, not just against the elapsed difference.
        val todayCalendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val todayStart = todayCalendar.timeInMillis

        return when {
            // A future timestamp gives a negative diff and so also lands here. Branches are tried
            // in order, so each later one only sees larger differences.
            diff < 60_000 -> "刚刚" // 一分钟内
            // Integer division rounds down: a diff of 150_000 ms gives "2分钟前".
            diff < 3_600_000 -> "${diff / 60_000}分钟前" // 一小时内

            // Under 24 hours and after midnight shows today's clock time. Five hours ago at 01:00
            // when it is now 06:00 gives "今天 01:00"; the same gap across midnight moves to the
            // next branch.
            diff < 86_400_000 && timestamp >= todayStart -> {
                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                "今天 ${sdf.format(Date(timestamp))}"
            }

            // Under 48 hours and at or after yesterday's midnight shows yesterday's clock time;
            // anything older in that window moves on to the day count.
            diff < 172_800_000 && timestamp >= (todayStart - 86_400_000) -> {
                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                "昨天 ${sdf.format(Date(timestamp))}"
            }

            // Whole days rounded down: a diff of 259_200_000 ms gives "3天前". Older than a week
            // falls back to a month-day and time stamp with no year.
            diff < 604_800_000 -> "${diff / 86_400_000}天前" // 一周内
            else -> {
                val sdf = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                sdf.format(Date(timestamp))
            }
        }
    }


    /**
     * Exports the transcript as plain text and then opens the success dialog; isShare only selects
     * that dialog's buttons.
     */
    suspend fun exportTxt(isShare: Boolean) {
        // Returns before a progress dialog exists, so nothing is left to dismiss.
        val currentNoteId = noteId ?: run {
            Toast.makeText(this, "笔记ID为空", Toast.LENGTH_SHORT).show()
            return
        }

        val progressDialog = ProgressDialog(this).apply {
            show()
            setProgress(0, "正在准备文本数据...")
        }

        try {
            // A failed sync means the server may not have the transcript, so segments come from
            // the local store; otherwise they are fetched remotely on the IO dispatcher.
            val data = if (syncStatus == "FAILED") {
                transcriptionManager.findNoteById(currentNoteId)
            } else {
                // 从远程获取
                val api = apiService
                withContext(Dispatchers.IO) {
                    RemoteSegmentsLoader(this@RecordingFileResultActivity, api, currentNoteId)()
                }
            }

            // A return inside try still runs the finally block, so the progress dialog is closed
            // on every early exit too.
            if (data.isEmpty()) {
                Toast.makeText(this, "无转录数据可导出", Toast.LENGTH_SHORT).show()
                return
            }

            val txtPath = DialogHelper.getExportFilePath(this, currentNoteId, ExportType.PLAIN_TEXT)
            val txtFile = File(txtPath)
            // An existing file at the export path is reused without regeneration; prepareTextFiles
            // removes it when a fresh build is wanted.
            if (txtFile.exists()) {
                Toast.makeText(this, "正在加载本地文件", Toast.LENGTH_SHORT).show()
                showExportSuccessDialog(txtFile, isShare)
                return
            }

            progressDialog.setProgress(50, "正在生成文本文件...")

            // The visible title heading goes into the file, so a title shown on screen ends up in
            // the export.
            val title: String = binding.tvMeetingName.text?.toString() ?: ""

            val isVipUser = PaymentMethodRegistry.getInstance(this@RecordingFileResultActivity).isVipUser()
            val isSpeakerEnabled = speakerDisplayEnabled
            val generated = withContext(Dispatchers.IO) {
                TranscriptTextExporter(title, txtPath, data, null, isSpeakerEnabled, isVipUser)()
            }

            // Success needs both the exporter's true result and a file on disk; only then are the
            // download task and its record written.
            if (generated && txtFile.exists()) {
                // Marks the PLAIN_TEXT download task COMPLETED at 100 before inserting the local
                // record, so both stay in step for this note and type.
                DialogHelper.updateDownloadTask(
                    this,
                    currentNoteId,
                    ExportType.PLAIN_TEXT,
                    status = "COMPLETED",
                    progress = 100
                )
                withContext(Dispatchers.IO) {
                    DownloadTaskInsertion(
                        this@RecordingFileResultActivity,
                        currentNoteId,
                        ExportType.PLAIN_TEXT,
                        txtPath,
                        null
                    ).insert()
                }
                showExportSuccessDialog(txtFile, isShare)
            } else {
                Toast.makeText(this, "生成文本文件失败", Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            Log.e(TAG, "TXT 导出失败", e)
            Toast.makeText(this, "导出失败: ${e.message}", Toast.LENGTH_SHORT).show()
        } finally {
            progressDialog.dismiss()
        }
    }

    /**
     * Same flow as exportTxt but for subtitles; there is no check for an existing file, so a
     * subtitle file is built on every call.
     */
    suspend fun exportSubtitle(isShare: Boolean) {
        val currentNoteId = noteId ?: run {
            Toast.makeText(this@RecordingFileResultActivity, "笔记ID为空", Toast.LENGTH_SHORT).show()
            return
        }

        val progressDialog = ProgressDialog(this@RecordingFileResultActivity).apply {
            show()
            setProgress(0, "正在准备字幕数据...")
        }

        try {
            // Same source rule as exportTxt: local segments when the sync failed, server segments
            // otherwise.
            val segments = if (syncStatus == "FAILED") {
                transcriptionManager.findNoteById(currentNoteId)
            } else {
                val api = apiService
                withContext(Dispatchers.IO) {
                    RemoteSegmentsLoader(this@RecordingFileResultActivity, api, currentNoteId)()
                }
            }

            if (segments.isEmpty()) {
                Toast.makeText(this@RecordingFileResultActivity, "无转录数据可导出", Toast.LENGTH_SHORT).show()
                return
            }

            val filePath = DialogHelper.getExportFilePath(this, currentNoteId, ExportType.SUBTITLE)
            val txtFile = File(filePath)

            // Progress only moves 0 → 50 before the dialog is closed in finally; no 100 step is
            // shown.
            progressDialog.setProgress(50, "正在生成字幕文件...")

            val title = binding.tvMeetingName.text?.toString() ?: ""
            val generated = withContext(Dispatchers.IO) {
                SubtitleExporter(
                    segments,
                    title,
                    filePath
                ).export()
            }

            if (generated && txtFile.exists()) {
                DialogHelper.updateDownloadTask(
                    this,
                    currentNoteId,
                    ExportType.SUBTITLE,
                    status = "COMPLETED",
                    progress = 100
                )
                withContext(Dispatchers.IO) {
                    DownloadTaskInsertion(
                        this@RecordingFileResultActivity,
                        currentNoteId,
                        ExportType.SUBTITLE,
                        filePath,
                        null
                    ).insert()
                }
                showExportSuccessDialog(txtFile, isShare)
            } else {
                Toast.makeText(this@RecordingFileResultActivity, "生成字幕文件失败", Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            Log.e(TAG, "字幕导出失败", e)
            Toast.makeText(this@RecordingFileResultActivity, "导出失败: ${e.message}", Toast.LENGTH_SHORT).show()
        } finally {
            progressDialog.dismiss()
        }
    }

    // 导出Word格式
    suspend fun exportWord(noteId: String, isShare: Boolean) {
        // Created here but only shown after the existing-file check, so reusing a cached document
        // shows no dialog.
        val progressDialog = ProgressDialog(this)
        try {

            // TRANSCRIPTION is the export type used for the Word document; prepareTextFiles
            // deletes this file as well.
            val docPath = DialogHelper.getExportFilePath(
                this,
                noteId,
                ExportType.TRANSCRIPTION
            )
            val docFile = File(docPath)

            if (docFile.exists()) {
                Toast.makeText(this, "正在加载本地文件", Toast.LENGTH_SHORT).show()
                showExportSuccessDialog(docFile, isShare)
                return
            }

            progressDialog.show()
            progressDialog.setProgress(0, "正在生成Word文档...")

            val isVipUser = PaymentMethodRegistry.getInstance(this@RecordingFileResultActivity).isVipUser()
            // With a failed sync the document is built from local segments plus the on-screen
            // title and VIP flag; otherwise the exporter builds it from the note id alone.
            val generated = if (syncStatus == "FAILED") {
                val segments = TranscriptionManager.getInstance(this).findNoteById(noteId)
                if (segments.isEmpty()) {
                    Log.e(TAG, "分析和保存页面本地导出失败：本地数据库无转录数据")
                    false
                } else {
                    val title = binding.tvMeetingName.text?.toString() ?: ""
                    WordExporter.generateFromSegments(title, docPath, segments, isVipUser)
                }
            } else {
                WordExporter.generateForNote(
                    this@RecordingFileResultActivity,
                    noteId,
                    docPath
                )
            }

            // Dismissed before the result check so the failure toast and success dialog do not
            // appear under the progress dialog; the catch block dismisses it as well.
            progressDialog.dismiss()
            if (!generated || !docFile.exists()) {
                Toast.makeText(this, "生成Word文档失败", Toast.LENGTH_SHORT).show()
                return
            }

            DialogHelper.updateDownloadTask(
                this,
                noteId,
                ExportType.TRANSCRIPTION,
                status = "COMPLETED",
                progress = 100
            )
            withContext(Dispatchers.IO) {
                DownloadTaskInsertion(
                    this@RecordingFileResultActivity,
                    noteId,
                    ExportType.TRANSCRIPTION,
                    docPath,
                    null
                ).insert()
            }
            showExportSuccessDialog(docFile, isShare)
        } catch (e: Exception) {
            progressDialog.dismiss()
            Log.e(TAG, "本地转录下载失败", e)
            Toast.makeText(this, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Gets the server-generated transcription document, trying in order: a ready server cache, a
     * pending task recorded locally, then a new generation request.
     */
    suspend fun downloadRemoteTranscript(noteId: String, isShare: Boolean) {
        try {
            val downloadCacheResponse =
                apiService.getDownloadCache(noteId, "transcription")

            // A cache hit needs a successful HTTP response, a success flag in the body, hasCache
            // true and a non-blank URL; any other result moves on to the task checks.
            if (downloadCacheResponse.isSuccessful &&
                downloadCacheResponse.body()?.isSuccess() == true
            ) {
                val cache = downloadCacheResponse.body()?.data
                if (cache != null && cache.hasCache && !cache.fileUrl.isNullOrBlank()) {
                    downloadAndOpenFile(cache.fileUrl!!, isShare, ExportType.TRANSCRIPTION)
                    return
                }
            }

            // A local download-task row from an earlier attempt lets a running server job be
            // resumed instead of requesting a second one.
            val existingTask = withContext(Dispatchers.IO) {
                DownloadTaskQuery(this@RecordingFileResultActivity, noteId, ExportType.TRANSCRIPTION).query()
            }

            if (existingTask != null &&
                (existingTask.status == "PENDING" || existingTask.status == "PROCESSING")
            ) {
                // A PENDING or PROCESSING row without a task id cannot be polled, so the user is
                // asked to retry.
                if (existingTask.taskId == null) {
                    Toast.makeText(this, "任务状态异常，请重试", Toast.LENGTH_SHORT).show()
                    return
                }

                // 再次向服务端确认任务状态
                try {
                    // The local row may be stale, so the server is asked first: COMPLETED
                    // downloads immediately, FAILED records the error and stops, and any other
                    // state falls through to polling.
                    val statusResponse = apiService.getDownloadTaskStatus(existingTask.taskId!!)
                    if (statusResponse.isSuccessful && statusResponse.body()?.isSuccess() == true) {
                        val taskStatus = statusResponse.body()?.data
                        if (taskStatus != null) {
                            if (taskStatus.status == "COMPLETED" && !taskStatus.fileUrl.isNullOrBlank()) {
                                withContext(Dispatchers.IO) {
                                    DialogHelper.updateDownloadTask(
                                        this@RecordingFileResultActivity,
                                        noteId,
                                        ExportType.TRANSCRIPTION,
                                        taskStatus.taskId,
                                        taskStatus.status,
                                        taskStatus.progress
                                    )
                                }
                                downloadAndOpenFile(taskStatus.fileUrl!!, isShare, ExportType.TRANSCRIPTION)
                                return
                            }
                            if (taskStatus.status == "FAILED") {
                                val errorMessage = taskStatus.errorMessage ?: "任务失败"
                                withContext(Dispatchers.IO) {
                                    MarkDownloadTaskFailed(
                                        this@RecordingFileResultActivity,
                                        noteId,
                                        ExportType.TRANSCRIPTION,
                                        errorMessage
                                    ).run()
                                }
                                Toast.makeText(
                                    this,
                                    "生成失败: " + errorMessage,
                                    Toast.LENGTH_SHORT
                                ).show()
                                return
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failure of this check is only logged; execution continues to polling with
                    // the stored task id.
                    Log.e(TAG, "二次确认任务状态失败", e)
                }

                // Passes the server task id, not the note id, as pollTranscriptionStatus's first
                // argument.
                pollTranscriptionStatus(existingTask.taskId!!, isShare)
                return
            }

            val generateResponse = apiService.generateDownloadFile(noteId, "transcription")
            // Both the HTTP status and the body's success flag must pass; a successful call with
            // no data is treated the same way.
            if (!generateResponse.isSuccessful || generateResponse.body()?.isSuccess() != true) {
                Toast.makeText(this, "生成任务失败", Toast.LENGTH_SHORT).show()
                return
            }
            val task = generateResponse.body()?.data
            if (task == null) {
                Toast.makeText(this, "生成任务失败", Toast.LENGTH_SHORT).show()
                return
            }

            // Stores the new task id and status before branching, so a later call finds this task
            // as the existing one.
            DialogHelper.updateDownloadTask(
                this,
                noteId,
                ExportType.TRANSCRIPTION,
                task.taskId,
                task.status
            )

            // A task already COMPLETED still needs a cache lookup for its file URL; PENDING or
            // PROCESSING ends in polling.
            if (task.status == "COMPLETED") {
                val cacheResponse = apiService.getDownloadCache(noteId, "transcription")
                if (cacheResponse.isSuccessful && cacheResponse.body()?.isSuccess() == true) {
                    val cache = cacheResponse.body()?.data
                    if (cache != null && cache.hasCache && !cache.fileUrl.isNullOrBlank()) {
                        downloadAndOpenFile(cache.fileUrl!!, isShare, ExportType.TRANSCRIPTION)
                        return
                    }
                }
                Toast.makeText(this, "缓存查询失败，请重试", Toast.LENGTH_SHORT).show()
            } else if (task.status == "FAILED") {
                Toast.makeText(this, "生成失败，请重试", Toast.LENGTH_SHORT).show()
            } else {
                pollTranscriptionStatus(task.taskId!!, isShare)
            }
        } catch (e: Exception) {
            Log.e(TAG, "远程转录下载失败", e)
            Toast.makeText(this, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Parses a server timestamp in the default time zone and locale. Returns null for null, empty
     * or unparseable input, trying a seconds pattern first and a milliseconds pattern second.
     */
    fun parseServerTime(time: String?): Long? {
        if (time != null && time.isNotEmpty()) {
            try {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(time)?.let {
                    return it.time
                }
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).parse(time)?.let {
                    return it.time
                }
            } catch (e: Exception) {
                // 无法解析的时间返回 null
            }
        }
        return null
    }

    /**
     * Reloads the note through RecordingFileResultLoader on the lifecycle scope; nothing happens
     * without a note id.
     */
    fun reloadNote() {
        val noteId = this.noteId
        if (noteId != null) {
            lifecycleScope.launch {
                RecordingFileResultLoader(this@RecordingFileResultActivity, noteId, false).load()
            }
        }
    }

    /**
     * Finds the note's audio file, checking in order: the realtime-recording file in app storage,
     * the note's stored source path, then a remote download. Returns null if none works.
     */
    suspend fun getLocalRecordingFile(context: Context, noteId: String): File? {
        // 先从应用私有目录查找
        val localDir = File(context.getExternalFilesDir(null), "recordings")
        // Creates the recordings folder as a side effect even when the file is then found
        // elsewhere.
        if (!localDir.exists()) {
            localDir.mkdirs()
        }

        val localFileName = "realtime_recording_$noteId.m4a"
        val localFile = File(localDir, localFileName)
        // A zero-length file here is skipped, but the stored source path in the next step only has
        // to exist.
        if (localFile.exists() && localFile.length() > 0) {
            return localFile
        }

        // 从数据库获取笔记信息,再去私有目录查找
        val noteEntity = withContext(Dispatchers.IO) {
            NoteByIdQuery(this@RecordingFileResultActivity, noteId).query()
        }

        val sourceFile = noteEntity?.localSourceFilePath?.let { File(it) }
        if (sourceFile?.exists() == true) {
            return sourceFile
        }

        // 本地都没有，最后从远程下载
        val downloadCacheResponse = apiService.getRecordingFileByNoteId(noteId)

        if (!downloadCacheResponse.isSuccessful ||
            downloadCacheResponse.body()?.isSuccess() != true
        ) {
            return null
        }

        val downloadUrl = downloadCacheResponse.body()?.data?.fileUrl

        // Only http or https URLs are downloaded; a blank or relative value returns null.
        if (downloadUrl.isNullOrBlank() || !downloadUrl.startsWith("http")) {
            return null
        }

        // 下载文件
        val txtPath = DialogHelper.getExportFilePath(context, noteId, ExportType.RECORDING)
        val downloadedFile = File(txtPath)
        val config = configManager
        val downloaded = withContext(Dispatchers.IO) {
            OssDownloadTask(downloadUrl, downloadedFile, config).run()
        }

        // 检查文件是否下载成功
        return if (downloaded && downloadedFile.exists()) downloadedFile else null
    }

    /**
     * Shows or hides the export and speaker buttons from the list state; it does nothing after a
     * failed sync or once loading is complete.
     */
    fun updateActionButtons() {
        if (syncStatus == "FAILED") return
        val loadCompleted = viewModel.mutableLoadComplete.value == true
        if (loadCompleted) return
        // The value read here is the ViewModel's isEmpty flag: an empty list hides both buttons
        // unless hideActions is set, in which case the current visibility is left alone.
        val canEdit = viewModel.isEmpty.value == true
        if (canEdit) {
            if (hideActions) return
            binding.btnExport.visibility = View.GONE
            binding.btnSpeakerDisplayToggle.visibility = View.GONE
        } else {
            binding.btnExport.visibility = View.VISIBLE
            binding.btnSpeakerDisplayToggle.visibility = View.VISIBLE
        }
    }

    /**
     * Load-more shows only when showLoadMore is on, actions are not hidden and the ViewModel has
     * not reported that loading is complete.
     */
    fun updateLoadMoreVisibility() {
        val loadCompleted = viewModel.mutableLoadComplete.value == true
        val shouldShow = showLoadMore && !hideActions && !loadCompleted
        binding.btnLoadMore.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * Runs NoteFlagUpdater for the note on the IO dispatcher with the given flag.
     */
    suspend fun reloadTranscription(noteId: String, addToHistory: Boolean) {
        withContext(Dispatchers.IO) {
            NoteFlagUpdater(this@RecordingFileResultActivity, noteId, addToHistory).update()
        }
    }

    /**
     * Decides membership locally and runs the quota task, which is given onAllowed to call when
     * the export may go ahead.
     */
    fun checkExportQuota(isShare: Boolean, onAllowed: () -> Unit) {
        val user = UserInfoCache.getInstance(this).loadUser()
        // A member needs a non-FREE subscription and an expiry time after now; a null expiry
        // counts as not a member.
        val isMember = user != null &&
            user.subscriptionType != SubscriptionType.FREE &&
            user.memberExpireTime?.isAfter(LocalDateTime.now()) == true
        // A missing or non-numeric stored user id becomes null.
        val userId = AuthTokenStore.getInstance(this).getUserId()?.toLongOrNull()
        val noteId = this.noteId
        val quotaType = DocumentOperationType.EXPORT_RECORDING_TRANSCRIPTION
        lifecycleScope.launch {
            ExportQuotaCheckTask(
                this@RecordingFileResultActivity,
                isMember,
                noteId,
                quotaType,
                userId,
                onAllowed,
                isShare
            ).run()
        }
    }

    /**
     * Downloads a server file to this note's export path for the given type and then shares it or
     * shows the success dialog. An existing local file is used without downloading.
     */
    suspend fun downloadAndOpenFile(url: String, isShare: Boolean, exportType: ExportType) {
        try {
            // The elvis return inside try exits quietly when there is no note id; no toast is
            // shown.
            val currentNoteId = noteId ?: return
            val filePath = DialogHelper.getExportFilePath(this, currentNoteId, exportType)
            val file = File(filePath)
            if (file.exists()) {
                // With isShare the share sheet opens directly; otherwise the success dialog offers
                // open and share.
                if (isShare) {
                    shareOrOpenFile(file, true)
                } else {
                    showExportSuccessDialog(file, false)
                }
                return
            }

            // The URL is lowercased before matching, so scheme and host checks ignore case. Only
            // http(s) URLs containing the checked storage host go through OssDownloadTask with a
            // progress dialog; all others use DialogHelper.downloadFile without one.
            val lowerUrl = url.lowercase(Locale.ROOT)
            val isOssUrl = (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) &&
                lowerUrl.contains(".aliyuncs.com/")
            val downloaded: Boolean
            if (!isOssUrl) {
                downloaded = DialogHelper.downloadFile(url, filePath)
            } else {
                val config = KoinJavaComponent.get(ConfigManager::class.java) as ConfigManager
                val progressDialog = ProgressDialog(this)
                progressDialog.show()
                try {
                    downloaded = withContext(Dispatchers.IO) {
                        OssDownloadTask(url, file, config).run()
                    }
                } finally {
                    // The finally block closes the dialog even when the download throws; the outer
                    // catch then shows the failure toast.
                    progressDialog.dismiss()
                }
            }

            if (!downloaded || !file.exists()) {
                Toast.makeText(this, "文件下载失败", Toast.LENGTH_SHORT).show()
                return
            }

            // The source URL is stored with the local record, unlike the locally generated
            // exports, which pass null.
            withContext(Dispatchers.IO) {
                DownloadTaskInsertion(this@RecordingFileResultActivity, currentNoteId, exportType, filePath, url).insert()
            }

            if (isShare) {
                shareOrOpenFile(file, true)
            } else {
                showExportSuccessDialog(file, false)
            }
        } catch (e: Exception) {
            Log.e(TAG, "下载文件失败", e)
            Toast.makeText(this, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Starts ExportRecordingTask for realtime recordings only; other recording types return
     * without a message.
     */
    fun syncRealtimeRecording(addToHistory: Boolean) {
        if (recordingType != "REALTIME") {
            return
        }

        val noteId = this.noteId
        if (noteId == null) {
            Toast.makeText(this, "笔记ID为空", Toast.LENGTH_SHORT).show()
            return
        }

        lifecycleScope.launch {
            ExportRecordingTask(
                this@RecordingFileResultActivity,
                noteId,
                addToHistory
            ).execute()
        }
    }

    /** The export dialog's choice: after the export check, writes the file in [format] and opens or shares it. */
    fun exportRecording(isShare: Boolean, format: ExportFormat) {
        checkExportQuota(isShare) {
            lifecycleScope.launch {
                when (format) {
                    // Word export goes through ResultDownloadTask, while subtitle and text use the
                    // export methods in this class.
                    ExportFormat.WORD -> ResultDownloadTask(this@RecordingFileResultActivity, isShare).run()
                    ExportFormat.SRT -> exportSubtitle(isShare)
                    ExportFormat.TXT -> exportTxt(isShare)
                }
            }
        }
    }

    /**
     * noteId is non-null here because onCreate finishes when it is missing. isLoading is set
     * before the coroutine starts, so a second call in between is ignored and leaves currentPage
     * as it is.
     */
    fun loadTranscriptionPage(page: Int) {
        val model = viewModel
        val currentNoteId = noteId!!
        val size = pageSize
        val loading = model.isLoading
        if (loading.value != true) {
            loading.value = true
            model.viewModelScope.launch {
                // viewModelScope is tied to the ViewModel, so the page load keeps running across
                // activity recreation, and it is the ViewModel's isLoading that blocks overlapping
                // loads.
                LoadTranscriptPagesAction(model, currentNoteId, page, size).loadTranscriptPages()
            }
            currentPage = page
        }
    }

    /**
     * Runs ExportFormatDialogTask on the lifecycle scope with the given flag.
     */
    fun refreshTranscriptList(addToHistory: Boolean) {
        lifecycleScope.launch {
            ExportFormatDialogTask(this@RecordingFileResultActivity, addToHistory)()
        }
    }

    /**
     * The first parameter receives a server task id from downloadRemoteTranscript. Shows a
     * non-cancelable progress dialog and hands it to TaskStatusPoller along with the TRANSCRIPTION
     * export type.
     */
    fun pollTranscriptionStatus(noteId: String, addToHistory: Boolean) {
        val exportDataType = ExportType.TRANSCRIPTION
        val progressDialog = ProgressDialog(this).apply {
            show()
            // The dialog cannot be cancelled by back or an outside tap, so the poller is given the
            // dialog it has to close.
            dialog?.setCancelable(false)
        }

        lifecycleScope.launch {
            TaskStatusPoller(this@RecordingFileResultActivity, noteId, progressDialog, exportDataType, addToHistory).run()
        }
    }

    fun applyScenarioStyle(scenario: String) {
        // Known scenario labels map to colored tag backgrounds; two labels share purple and any
        // other value, including the default, gets gray. The text is white in every case.
        val backgroundRes = when (scenario) {
            "讲座" -> R.drawable.scenario_tag_background_purple
            "会议记录" -> R.drawable.scenario_tag_background_blue
            "课堂笔记" -> R.drawable.scenario_tag_background_green
            "访谈记录" -> R.drawable.scenario_tag_background_purple
            "个人备忘" -> R.drawable.scenario_tag_background_orange
            else -> R.drawable.scenario_tag_background_gray
        }
        binding.tvScenario.background = ContextCompat.getDrawable(this, backgroundRes)
        binding.tvScenario.setTextColor(ContextCompat.getColor(this, android.R.color.white))
    }

    fun showTitle(title: String) {
        binding.tvMeetingName.text = title
        binding.tvMeetingName.visibility = View.VISIBLE
    }

    /**
     * Shares or opens a file through a FileProvider content URI; getUriForFile throws
     * IllegalArgumentException if the file is outside the provider's configured paths.
     */
    fun shareOrOpenFile(file: File, isShare: Boolean) {
        if (isShare) {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                val fileExtension = file.extension.lowercase()

                type = when (fileExtension) {
                    "txt" -> "text/plain"
                    "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    "pdf" -> "application/pdf"
                    "srt" -> "application/x-subrip"
                    "m4a" -> "audio/mp4"
                    else -> "*/*"
                }

                val uri = FileProvider.getUriForFile(
                    this@RecordingFileResultActivity,
                    "${packageName}.fileprovider",
                    file
                )

                putExtra(Intent.EXTRA_STREAM, uri)
                // The read grant lets the receiving app open the content URI without storage
                // permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // A chooser is always shown, even when a default share target exists.
            startActivity(Intent.createChooser(shareIntent, "分享文件"))
        } else {
            val openIntent = Intent(Intent.ACTION_VIEW).apply {
                val fileUri = FileProvider.getUriForFile(
                    this@RecordingFileResultActivity,
                    "${packageName}.fileprovider",
                    file
                )

                val fileExtension = file.extension.lowercase()
                val mimeType = when (fileExtension) {
                    "txt" -> "text/plain"
                    "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    "pdf" -> "application/pdf"
                    "srt" -> "application/x-subrip"
                    "m4a" -> "audio/mp4"
                    else -> "*/*"
                }

                setDataAndType(fileUri, mimeType)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // An open intent with no matching app throws, and the toast asks the user to install a
            // suitable app.
            try {
                startActivity(openIntent)
            } catch (e: Exception) {
                Toast.makeText(this, "无法打开文件，请安装相应的应用", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows where the exported file was saved. Share mode offers share and close; open mode offers
     * open, share and close.
     */
    fun showExportSuccessDialog(file: File, isShare: Boolean) {
        val message = "文件已导出成功！\n\n保存位置：\n${file.absolutePath}"

        if (isShare) {
            // 分享按钮
            DialogHelper.showConfirmDialog(
                this,
                message,
                "分享",
                "关闭",
                {
                    shareOrOpenFile(file, true)
                },
                {}
            )
        } else {
            // 打开按钮
            AlertDialog.Builder(this)
                .setTitle("导出成功")
                .setMessage(message)
                .setPositiveButton("打开") { _, _ ->
                    shareOrOpenFile(file, false)
                }
                .setNeutralButton("分享") { _, _ ->
                    shareOrOpenFile(file, true)
                }
                .setNegativeButton("关闭", null)
                .show()
        }
    }

    /**
     * Shows the hint bar from the speaker flag and a stored dismissal flag, and wires the dismiss
     * button to save that flag.
     */
    fun updateHintBar() {
        val prefs = getSharedPreferences("recording_file_hints", MODE_PRIVATE)
        val dismissed = prefs.getBoolean("hint_dismissed", false)

        // With speaker display on, a saved dismissal hides the whole bar; with it off, the bar
        // always shows the edit hint and the saved dismissal is not checked.
        if (speakerDisplayEnabled) {
            if (dismissed) {
                binding.hintContainer.visibility = View.GONE
            } else {
                binding.hintContainer.visibility = View.VISIBLE
                binding.tvHintSpeaker.visibility = View.VISIBLE
                binding.tvHintEdit.visibility = View.VISIBLE
                binding.btnDismissHint.visibility = View.VISIBLE
            }
        } else {
            binding.hintContainer.visibility = View.VISIBLE
            binding.tvHintSpeaker.visibility = View.GONE
            binding.tvHintEdit.visibility = View.VISIBLE
            binding.btnDismissHint.visibility = View.VISIBLE
        }

        // The listener is set again on every call, replacing the previous one, and the saved flag
        // persists across launches.
        binding.btnDismissHint.setOnClickListener {
            prefs.edit().putBoolean("hint_dismissed", true).apply()
            binding.hintContainer.visibility = View.GONE
        }
    }

    /**
     * Asks for confirmation before discarding the note and its local recording; does nothing
     * without a note id.
     */
    fun showAbandonDialog() {
        if (noteId == null) {
            Toast.makeText(this, "笔记信息错误", Toast.LENGTH_SHORT).show()
            return
        }

        val view = LayoutInflater.from(this).inflate(R.layout.dialog_delete_note, null)
        // The dialog is 85% of the screen width: on a 1080-pixel-wide screen that is 918 pixels.
        val dialogWidth = (resources.displayMetrics.widthPixels * 0.85f).toInt()
        view.minimumWidth = dialogWidth
        val layoutParams = view.layoutParams
        if (layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            layoutParams.width = dialogWidth
            view.layoutParams = layoutParams
        }

        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .setCancelable(true)
            .create()
        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        view.findViewById<TextView>(R.id.tv_title).text = "确认放弃"
        view.findViewById<TextView>(R.id.tv_content).text =
            "放弃后，本地录音内容和笔记将被删除，且无法恢复。确定要放弃吗？"
        view.findViewById<MaterialButton>(R.id.btn_cancel).text = "取消"
        view.findViewById<MaterialButton>(R.id.btn_confirm).text = "放弃"
        view.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener {
            dialog.dismiss()
        }
        // Confirming dismisses the dialog; the discard task deletes the local note and closes this activity.
        view.findViewById<MaterialButton>(R.id.btn_confirm).setOnClickListener {
            dialog.dismiss()
            lifecycleScope.launch { app.recording.DiscardRecordingTask(this@RecordingFileResultActivity)() }
        }

        dialog.show()
        // Window size is set after show() because an AlertDialog applies its own layout when
        // shown, which would override an earlier setLayout.
        dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 禁止截屏和录屏
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        binding = ActivityRecordingFileResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Every extra is read before the noteId check so the fields are set even on the
        // early-finish path.
        noteId = intent.getStringExtra("note_id")
        transcriptionScenario = intent.getStringExtra("transcription_scenario")
        initialTitle = intent.getStringExtra("title")
        recordingType = intent.getStringExtra("recordingType")
        syncStatus = intent.getStringExtra("syncStatus")
        // hasExtra is used because getBooleanExtra alone cannot tell an absent extra from one that
        // is true.
        hasSpeakerDisplayExtra = intent.hasExtra("speakerDisplayEnabled")
        if (hasSpeakerDisplayExtra) {
            speakerDisplayEnabled = intent.getBooleanExtra("speakerDisplayEnabled", true)
        }

        // Finishing here, before the ViewModel and services are set up, is what lets later methods
        // treat noteId as non-null.
        if (noteId == null) {
            Log.e(TAG, "[结果页面] 缺少noteId参数")
            Toast.makeText(this, "缺少必要参数", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        viewModel = ViewModelProvider(this)[RecordingFileResultViewModel::class.java]
        // The ViewModel gets the manager from the application context, so the instance it holds
        // does not depend on this activity.
        viewModel.transcriptionManager = TranscriptionManager.getInstance(applicationContext)
        transcriptionManager = TranscriptionManager.getInstance(this)
        apiService = KoinJavaComponent.get(QuickNoteApiService::class.java) as QuickNoteApiService
        configManager = KoinJavaComponent.get(ConfigManager::class.java) as ConfigManager

        // Local copy for a smart cast, since the property is a mutable var.
        val noteId = this.noteId
        if (noteId != null) {
            lifecycleScope.launch(Dispatchers.Main) {
                // The remaining setup runs in this coroutine, after onCreate has returned.
                initializeRecordingResult(this@RecordingFileResultActivity, noteId)
            }
        }
    }

    /**
     * Hides the AI summary button.
     */
    fun hideSyncBanner() {
        binding.btnAiSummary.visibility = View.GONE
    }

    /**
     * Rebinds every row only when the adapter's interactive flag actually changes, since
     * notifyDataSetChanged redraws the whole list; the toggle and hint bar are refreshed every
     * time.
     */
    fun refreshTranscriptAdapter() {
        if (transcriptionAdapter.interactive != speakerDisplayEnabled) {
            transcriptionAdapter.interactive = speakerDisplayEnabled
            transcriptionAdapter.notifyDataSetChanged()
        }
        updateSpeakerToggle()
        updateHintBar()
    }

    /**
     * Hidden after a failed sync, and hidden for an empty list unless hideActions is set;
     * otherwise the text offers the opposite of the current state and the background shows on or
     * off.
     */
    fun updateSpeakerToggle() {
        if (syncStatus == "FAILED") {
            binding.btnSpeakerDisplayToggle.visibility = View.GONE
            return
        }
        if (viewModel.isEmpty.value == true && !hideActions) {
            binding.btnSpeakerDisplayToggle.visibility = View.GONE
            return
        }
        binding.btnSpeakerDisplayToggle.visibility = View.VISIBLE
        if (speakerDisplayEnabled) {
            binding.btnSpeakerDisplayToggle.text = "关闭人物识别"
            binding.btnSpeakerDisplayToggle.setBackgroundResource(R.drawable.bg_speaker_toggle_on)
            binding.btnSpeakerDisplayToggle.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        } else {
            binding.btnSpeakerDisplayToggle.text = "打开人物识别"
            binding.btnSpeakerDisplayToggle.setBackgroundResource(R.drawable.bg_speaker_toggle_off)
            binding.btnSpeakerDisplayToggle.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        }
    }
}
