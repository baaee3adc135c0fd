/*
 * Shows one recording's detail screen and exports its original audio, summary and transcription
 * files. Header binding takes a local note, a synced note entity or a server detail DTO, and all
 * three share formatDateTime, formatDuration and applyScenarioTag. Each export tries the cheapest
 * source first: an existing local file, then a server-side cache URL, then a locally recorded
 * running task, and only then asks the server to generate a new file. Polling for that file runs
 * in a separate lifecycle coroutine. Downloads end in openOrShareFile, which exposes the file
 * through FileProvider. The shared noteId field is read by every export path, so it must be set in
 * onCreate before any of them runs.
 */
package com.solvenia.vv.ui.voice

import app.voice.DocumentOperationType
import app.voice.AuthTokenStore
import app.voice.CacheFileDeleter
import app.voice.saveDownloadTaskStatus
import app.voice.DownloadTaskInsertion
import app.voice.DownloadTaskQuery
import app.voice.DialogHelper
import app.voice.ExportType
import app.voice.MarkDownloadTaskFailed
import app.voice.OssDownloadTask
import app.voice.SummaryQueryTask
import app.voice.StatusPoller
import app.voice.SummaryResult
import app.voice.UserInfoCache
import app.voice.WordExporter

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.tabs.TabLayout
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.DownloadTaskEntity
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.model.OssConfig
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.data.model.User
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.databinding.ActivityRecordingDetailHostBinding
import com.solvenia.vv.ui.MainActivity

import app.dialog.ProgressDialog

import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject
import org.koin.java.KoinJavaComponent

import app.config.ConfigManager

import app.recording.NoteSyncTask
import app.recording.updateLocalSourceFilePath
import app.recording.SetupFragmentsAndTabs
import app.recording.queryNoteById
import app.recording.NoteDetailLoader
import app.recording.PollDownloadStatus
import app.recording.RecordingDetailClickListener2
import app.recording.NoteRefreshTask

/**
 * Activity hosting a recording's detail tabs and the download, share and export actions that act
 * on the note named by the "noteId" intent extra.
 */
class RecordingDetailHostActivity : AppCompatActivity() {
    internal lateinit var binding: ActivityRecordingDetailHostBinding
    /**
     * Resolved from Koin when the activity is constructed, so that dependency must be registered
     * before this activity is created.
     */
    internal val quickNoteApi: QuickNoteApiService = KoinJavaComponent.get(QuickNoteApiService::class.java)
    /**
     * Resolved lazily on first use; only exportSummary reads it here.
     */
    private val auth by inject<AuthTokenStore>()
    /**
     * Empty until onCreate copies the intent extra; every server call and export path built in
     * this class is keyed on it.
     */
    internal var noteId: String = ""

    /**
     * Only a synced note without a local path reaches the server. A synced note with a local path
     * opens that file, and any unsynced note just reports that no recording is available. For
     * example, isSynced=false with a path: the outer check is true, the inner one false, so the
     * toast is shown.
     */
    internal suspend fun downloadOriginalRecording(isShare: Boolean, note: NoteEntity?, summaryOptionDialog: Dialog?) {
        val isSynced = note?.transcriptionSyncStatus == "已同步"
        val hasLocalFile = !note?.localSourceFilePath.isNullOrBlank()
        if (!isSynced || hasLocalFile) {
            if (isSynced && hasLocalFile) {
                summaryOptionDialog?.dismiss()
                // Both non-null assertions hold here because hasLocalFile is true only when the
                // note and its path are non-null.
                val file = File(note!!.localSourceFilePath!!)
                if (file.exists()) {
                    Toast.makeText(this, "正在打开文件", Toast.LENGTH_SHORT).show()
                    openOrShareFile(file, isShare)
                } else {
                    Toast.makeText(this, "本地文件不存在", Toast.LENGTH_SHORT).show()
                }
            } else {
                summaryOptionDialog?.dismiss()
                Toast.makeText(this, "无原录音可下载", Toast.LENGTH_SHORT).show()
            }
            return
        }

        try {
            val response = quickNoteApi.getRecordingFileByNoteId(noteId)
            // The download proceeds only when the HTTP call succeeds and the body's own
            // isSuccess() is true; either failure gives the same toast.
            if (!response.isSuccessful || response.body()?.isSuccess() != true) {
                summaryOptionDialog?.dismiss()
                Toast.makeText(this, "获取录音文件信息失败", Toast.LENGTH_SHORT).show()
                return
            }
            val recordingFile = response.body()?.data
            val fileUrl = recordingFile?.fileUrl
            if (fileUrl.isNullOrBlank()) {
                summaryOptionDialog?.dismiss()
                Toast.makeText(this, "录音文件URL为空", Toast.LENGTH_SHORT).show()
                return
            }

            // DialogHelper derives the target path from noteId and the export type; the same path
            // is later stored on the note and in the download record.
            val tempPath = DialogHelper.getExportFilePath(this, noteId, ExportType.RECORDING)
            val file = File(tempPath)
            val configManager: ConfigManager = KoinJavaComponent.get(ConfigManager::class.java)
            val progressDialog = ProgressDialog(this)
            progressDialog.show()
            // The finally block closes the progress dialog even when the download throws; the
            // exception then reaches the outer catch.
            val success = try {
                withContext(Dispatchers.IO) {
                    OssDownloadTask(fileUrl, file, configManager).run()
                }
            } finally {
                progressDialog.dismiss()
            }
            // A true result is not enough on its own; the file must also exist on disk before it
            // is recorded or opened.
            if (!success || !file.exists()) {
                summaryOptionDialog?.dismiss()
                Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show()
                return
            }
            // The path is stored on the note and a download-task row is inserted, both off the
            // main thread and only after a confirmed download.
            withContext(Dispatchers.IO) {
                updateLocalSourceFilePath(tempPath)
            }
            withContext(Dispatchers.IO) {
                DownloadTaskInsertion(this@RecordingDetailHostActivity, noteId, ExportType.RECORDING, tempPath, null).insert()
            }
            // The option dialog is dismissed on every exit path of this method, whether it
            // succeeds or fails.
            summaryOptionDialog?.dismiss()
            Toast.makeText(this, "文件已保存到: $tempPath", Toast.LENGTH_SHORT).show()
            openOrShareFile(file, isShare)
        } catch (e: Exception) {
            Log.e("RecordingDetailHost", "下载原录音失败", e)
            summaryOptionDialog?.dismiss()
            Toast.makeText(this, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Steps run in a fixed order and each one returns once it settles the request: local file,
     * server cache, locally recorded running task, new generation request. Only the polling branch
     * leaves the option dialog open, handing it to waitForGenerationTask.
     */
    internal suspend fun downloadSummary(isShare: Boolean, summaryOptionDialog: Dialog) {
        try {
            val localPath = DialogHelper.getExportFilePath(this, noteId, ExportType.SUMMARY)
            val file = File(localPath)
            // An already exported summary is opened without any network call.
            if (file.exists()) {
                summaryOptionDialog.dismiss()
                Toast.makeText(this, "正在加载本地文件", Toast.LENGTH_SHORT).show()
                openOrShareFile(file, isShare)
                return
            }

            // The string "summary" selects the export kind on the server; the generate call below
            // uses the same key.
            val response = quickNoteApi.getDownloadCache(noteId, "summary")
            val cache = if (response.isSuccessful && response.body()?.isSuccess() == true) {
                response.body()?.data
            } else {
                null
            }

            // A cache entry is used only when hasCache is set and the URL is non-blank.
            if (cache != null && cache.hasCache && !cache.fileUrl.isNullOrBlank()) {
                summaryOptionDialog.dismiss()
                downloadAudioFile(cache.fileUrl!!, isShare, ExportType.SUMMARY)
                return
            }

            val task: DownloadTaskEntity? = withContext(Dispatchers.IO) {
                DownloadTaskQuery(this@RecordingDetailHostActivity, noteId, ExportType.SUMMARY).query()
            }
            // Only PENDING or PROCESSING tasks are resumed. A missing task, or one in any other
            // state, falls through to a fresh generation request.
            if (task != null && (task.status == "PENDING" || task.status == "PROCESSING")) {
                // Polling needs a task id, so a running task without one is reported instead of
                // polled.
                if (task.taskId == null) {
                    summaryOptionDialog.dismiss()
                    Toast.makeText(this, "任务状态异常，请重试", Toast.LENGTH_SHORT).show()
                    return
                }
                // Re-check the running task once before falling back to polling
                try {
                    val statusResponse = quickNoteApi.getDownloadTaskStatus(task.taskId!!)
                    val taskStatus = if (statusResponse.isSuccessful && statusResponse.body()?.isSuccess() == true) {
                        statusResponse.body()?.data
                    } else {
                        null
                    }
                    // A null status (failed call) or any state other than COMPLETED-with-URL or
                    // FAILED skips both branches and falls through to polling.
                    if (taskStatus != null) {
                        if (taskStatus.status == "COMPLETED" && !taskStatus.fileUrl.isNullOrBlank()) {
                            withContext(Dispatchers.IO) {
                                saveDownloadTaskStatus(
                                    noteId,
                                    ExportType.SUMMARY,
                                    taskStatus.taskId,
                                    taskStatus.status,
                                    taskStatus.progress,
                                    taskStatus.createdAt
                                )
                            }
                            summaryOptionDialog.dismiss()
                            downloadAudioFile(taskStatus.fileUrl!!, isShare, ExportType.SUMMARY)
                            return
                        }
                        // A server-side failure is written locally through MarkDownloadTaskFailed,
                        // using the server message or a default text, before the user is told.
                        if (taskStatus.status == "FAILED") {
                            withContext(Dispatchers.IO) {
                                MarkDownloadTaskFailed(
                                    this@RecordingDetailHostActivity,
                                    noteId,
                                    ExportType.SUMMARY,
                                    taskStatus.errorMessage ?: "任务失败"
                                ).run()
                            }
                            summaryOptionDialog.dismiss()
                            Toast.makeText(this, "生成失败: ${taskStatus.errorMessage ?: "任务失败"}", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                } catch (e: Exception) {
                    // A failed re-check is only logged; polling still starts below.
                    Log.e("RecordingDetailHost", "二次确认任务状态失败", e)
                }
                // Polling runs in its own coroutine, so this method returns right away; the option
                // dialog goes to the poller still open.
                waitForGenerationTask(task.taskId!!, isShare, ExportType.SUMMARY, summaryOptionDialog)
                return
            }

            val generateResponse = quickNoteApi.generateDownloadFile(noteId, "summary")
            val generatedTask = if (generateResponse.isSuccessful && generateResponse.body()?.isSuccess() == true) {
                generateResponse.body()?.data
            } else {
                null
            }
            if (generatedTask == null) {
                summaryOptionDialog.dismiss()
                Toast.makeText(this, "生成任务失败", Toast.LENGTH_SHORT).show()
                return
            }
            // The new task id and status are recorded locally before branching, so a later call
            // can find it through DownloadTaskQuery.
            DialogHelper.updateDownloadTask(
                this,
                noteId,
                ExportType.SUMMARY,
                generatedTask.taskId,
                generatedTask.status
            )
            // Generation can finish at once. The file URL is then read again from the cache
            // endpoint, because the generate response is not used for the URL.
            if (generatedTask.status == "COMPLETED") {
                val cacheResponse = quickNoteApi.getDownloadCache(noteId, "summary")
                val completedCache = if (cacheResponse.isSuccessful && cacheResponse.body()?.isSuccess() == true) {
                    cacheResponse.body()?.data
                } else {
                    null
                }
                if (completedCache != null && completedCache.hasCache && !completedCache.fileUrl.isNullOrBlank()) {
                    summaryOptionDialog.dismiss()
                    downloadAudioFile(completedCache.fileUrl!!, isShare, ExportType.SUMMARY)
                    return
                }
                summaryOptionDialog.dismiss()
                Toast.makeText(this, "缓存查询失败，请重试", Toast.LENGTH_SHORT).show()
                return
            }
            if (generatedTask.status == "FAILED") {
                summaryOptionDialog.dismiss()
                Toast.makeText(this, "生成失败，请重试", Toast.LENGTH_SHORT).show()
                return
            }
            // Any status other than COMPLETED or FAILED, such as PENDING, is handed to polling.
            waitForGenerationTask(generatedTask.taskId!!, isShare, ExportType.SUMMARY, summaryOptionDialog)
        } catch (e: Exception) {
            Log.e("RecordingDetailHost", "智能摘要下载失败", e)
            summaryOptionDialog.dismiss()
            Toast.makeText(this, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The summary export with no option dialog: a progress dialog while it runs when [showProgress]. With [onUrlReceived]
     * the summary file's URL on the server (when it holds one) is handed over instead of the file being opened.
     */
    internal suspend fun downloadSummary(showProgress: Boolean, onUrlReceived: ((String) -> Unit)?) {
        // The progress dialog exists only when showProgress is true, and the finally block below
        // dismisses it.
        val progress = if (showProgress) ProgressDialog(this).also { it.show() } else null
        try {
            // Without a callback, the option-dialog overload does the full export with isShare
            // false, so the file is opened rather than shared.
            if (onUrlReceived == null) {
                downloadSummary(false, Dialog(this))
                return
            }
            // This path reads the body directly, without the HTTP or isSuccess checks used
            // elsewhere. The callback runs only when hasCache is set and the URL is non-blank;
            // otherwise it is never called and no toast appears.
            val cache = quickNoteApi.getDownloadCache(noteId, "summary").body()?.data
            cache?.fileUrl?.takeIf { cache.hasCache && it.isNotBlank() }?.let(onUrlReceived)
        } catch (e: Exception) {
            // Errors are only logged; no toast is shown on this path.
            Log.e("RecordingDetailHost", "智能摘要下载失败", e)
        } finally {
            progress?.dismiss()
        }
    }

    /**
     * Decision table: synced and not complete locally goes to the server export; unsynced with
     * local segments, or synced and complete locally, builds the Word file locally; everything
     * else reports no data. Only the server path keeps the option dialog open, handing it on.
     */
    internal suspend fun handleDownloadChoice(
        isShare: Boolean,
        note: NoteEntity?,
        localNote: LocalVoiceNoteEntity?,
        summaryOptionDialog: Dialog
    ) {
        val isSynced = note?.transcriptionSyncStatus == "已同步"
        val isLocalComplete = localNote?.isTranscriptionComplete ?: false
        // A null local note, a blank JSON or the literal empty array "[]" all count as having no
        // segments.
        val hasLocalSegments = !localNote?.transcriptionJson.isNullOrBlank() && localNote?.transcriptionJson != "[]"

        if (isSynced && !isLocalComplete) {
            downloadRemoteTranscription(isShare, summaryOptionDialog)
        } else if ((!isSynced && hasLocalSegments) || (isSynced && isLocalComplete)) {
            summaryOptionDialog.dismiss()
            downloadTranscriptionDocument(isShare)
        } else {
            summaryOptionDialog.dismiss()
            Toast.makeText(this, "无转录数据可下载", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true when the summary is running, or when no summary exists and sumStatus is neither
     * "yes" nor null. For example, sumStatus "failed" with no summaryJson and an empty server
     * result gives true; sumStatus null gives false. A blank noteId or any exception gives false.
     */
    internal suspend fun shouldRegenerateSummary(): Boolean {
        return try {
            val currentNoteId = noteId
            if (currentNoteId.isBlank()) return false

            val note: NoteEntity? = withContext(Dispatchers.IO) {
                queryNoteById(currentNoteId)
            }
            val sumStatus = note?.sumStatus
            val isRunning = sumStatus == "running" || sumStatus == "PROCESSING"

            // The stored summaryJson is checked first; the server is queried through
            // SummaryQueryTask only when it is blank. A query error counts as no summary.
            val hasSummary = try {
                if (!note?.summaryJson.isNullOrBlank()) {
                    true
                } else {
                    val repository = StatusPoller(this, quickNoteApi)
                    val result: SummaryResult = withContext(Dispatchers.IO) {
                        SummaryQueryTask(currentNoteId, repository).query()
                    }
                    !result.json.isNullOrBlank()
                }
            } catch (e: Exception) {
                false
            }

            when {
                // A running summary wins even if summary text already exists.
                isRunning -> true
                !hasSummary -> sumStatus != "yes" && sumStatus != null
                else -> false
            }
        } catch (e: Exception) {
            false
        }
    }

    suspend fun pollDownloadTaskStatus(noteId: String, taskType: ExportType) {
        try {
            // The task id is built from noteId and the lowercased type name, so note "42" with
            // SUMMARY gives "42_summary".
            val taskId = "${noteId}_${taskType.name.lowercase(Locale.ROOT)}"
            val response = quickNoteApi.getDownloadTaskStatus(taskId)

            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val statusResponse = response.body()?.data
                if (statusResponse != null) {
                    val errorMessage = statusResponse.errorMessage
                    // A FAILED status whose message contains either the Chinese or the English
                    // not-exist text deletes the cached export; every other status is saved
                    // locally.
                    if (statusResponse.status == "FAILED" && errorMessage != null &&
                        (errorMessage.contains("任务不存在") || errorMessage.contains("not exist"))) {
                        withContext(Dispatchers.IO) {
                            CacheFileDeleter(this@RecordingDetailHostActivity, noteId, taskType).delete()
                        }
                    } else {
                        withContext(Dispatchers.IO) {
                            saveDownloadTaskStatus(
                                noteId,
                                taskType,
                                statusResponse.taskId,
                                statusResponse.status,
                                statusResponse.progress,
                                statusResponse.createdAt
                            )
                        }
                    }
                } else {
                    // A successful call with no data is treated like a missing task and deletes
                    // the cached export.
                    withContext(Dispatchers.IO) {
                        CacheFileDeleter(this@RecordingDetailHostActivity, noteId, taskType).delete()
                    }
                }
            } else if (response.code() == 404) {
                // An HTTP 404 also deletes it; other HTTP failures leave local state unchanged.
                withContext(Dispatchers.IO) {
                    CacheFileDeleter(this@RecordingDetailHostActivity, noteId, taskType).delete()
                }
            }
        } catch (e: Exception) {
            // A failed status check leaves the local task record unchanged
        }
    }

    internal fun refreshRecordingStatus(noteId: String) {
        // Runs in lifecycleScope, so the refresh is cancelled if the activity is destroyed; the
        // caller does not wait for it.
        this.lifecycleScope.launch {
            NoteRefreshTask(this@RecordingDetailHostActivity, noteId).run()
        }
    }

    internal fun applyScenarioTag(scenario: String) {
        // Two labels share the purple background, and any unlisted scenario, including an empty
        // one, gets gray. The text is always white.
        val backgroundRes = when (scenario) {
            "会议记录" -> R.drawable.scenario_tag_background_blue
            "课堂笔记" -> R.drawable.scenario_tag_background_green
            "个人备忘" -> R.drawable.scenario_tag_background_orange
            "讲座" -> R.drawable.scenario_tag_background_purple
            "访谈记录" -> R.drawable.scenario_tag_background_purple
            else -> R.drawable.scenario_tag_background_gray
        }

        binding.tvScenario.background = ContextCompat.getDrawable(this, backgroundRes)
        binding.tvScenario.setTextColor(Color.WHITE)
    }

    internal fun openOrShareFile(file: File, isShare: Boolean) {
        val mime = when (file.extension.lowercase()) {
            "m4a" -> "audio/mp4"
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "pdf" -> "application/pdf"
            else -> "*/*"
        }

        if (isShare) {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = mime
                // FileProvider.getUriForFile needs a provider declared with the authority
                // "<packageName>.fileprovider" whose paths cover this file; otherwise it throws,
                // and the exception propagates to the caller.
                putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@RecordingDetailHostActivity, "$packageName.fileprovider", file))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // A chooser is always shown, so share needs no catch for a missing app.
            startActivity(Intent.createChooser(intent, "分享文件"))
        } else {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(FileProvider.getUriForFile(this@RecordingDetailHostActivity, "$packageName.fileprovider", file), mime)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Only the view path catches the case where no app can open the MIME type.
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "无法打开文件，请安装相应的应用", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The positive button opens or shares the file; the negative button only closes the dialog.
     */
    internal fun showExportSuccessDialog(file: File, isShare: Boolean) {
        val message = "文件已导出成功！\n\n保存位置：\n${file.absolutePath}"
        DialogHelper.showConfirmDialog(this, message, if (isShare) "分享" else "打开", "关闭", {
            openOrShareFile(file, isShare)
        }, {})
    }

    internal fun updateSyncTab(isSynced: Boolean?) {
        try {
            // Only the tab at index 1 is relabeled; if no such tab exists, nothing changes.
            val tab = binding.tabLayout.getTabAt(1)
            if (tab != null) {
                updateSyncTabText(tab, isSynced)
            }
        } catch (e: Exception) {
            Log.e("RecordingDetailHost", "更新Tab同步状态失败", e)
        }
    }

    internal fun updateSyncTabText(tab: TabLayout.Tab, isSynced: Boolean?) {
        try {
            // mutate() gives this drawable its own state, so tinting it does not recolor other
            // users of the same resource.
            val cloudIcon = getDrawable(R.drawable.ic_cloud_upload)?.mutate()
            // The icon is 14 dp converted to pixels, for example 42 px at density 3.0.
            val iconSize = (14 * resources.displayMetrics.density).toInt()
            cloudIcon?.setBounds(0, 0, iconSize, iconSize)

            val synced = isSynced == true
            // The help icon is visible with a click listener only while unsynced; when synced, its
            // listener is cleared.
            binding.ivSyncHelp.visibility = if (synced) View.GONE else View.VISIBLE
            if (!synced) {
                binding.ivSyncHelp.setOnClickListener(RecordingDetailClickListener2(this, 1))
            } else {
                binding.ivSyncHelp.setOnClickListener(null)
            }

            val text: String
            val statusColor: Int
            if (synced) {
                text = "完整转录( 已同步)"
                cloudIcon?.setTint(-13730510)
                statusColor = -9735552
            } else {
                text = "完整转录( 未同步)"
                statusColor = -3790808
                cloudIcon?.setTint(-3790808)
            }

            val spannableString = SpannableString(text)
            if (cloudIcon != null) {
                // The icon replaces the space right after "(": in the label, "(" is at index 4, so
                // the image span covers index 5.
                val iconIndex = text.indexOf("(") + 1
                if (iconIndex > 0 && iconIndex < text.length) {
                    val imageSpan = ImageSpan(cloudIcon, ImageSpan.ALIGN_BASELINE)
                    spannableString.setSpan(imageSpan, iconIndex, iconIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            val statusText = if (synced) "已同步" else "未同步"
            // The color span covers only the three-character status word, for example indices 6 to
            // 9.
            val statusIndex = text.indexOf(statusText)
            if (statusIndex >= 0) {
                spannableString.setSpan(
                    ForegroundColorSpan(statusColor),
                    statusIndex,
                    statusIndex + statusText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            tab.setText(spannableString)
        } catch (e: Exception) {
            Log.e("RecordingDetailHost", "更新Tab同步状态文本失败", e)
            // The fallback is plain text without the spacer or icon. Null drops the status suffix
            // here, while the normal path shows null as unsynced.
            val fallbackText = when (isSynced) {
                true -> "完整转录(已同步)"
                false -> "完整转录(未同步)"
                null -> "完整转录"
            }
            tab.setText(fallbackText)
        }
    }

    internal fun exportSummary(isShare: Boolean) {
        val user: User? = UserInfoCache.getInstance(this).loadUser()
        // Membership needs a non-FREE subscription and an expiry time after now; a null expiry
        // time counts as no membership.
        val hasMembership = user != null && user.subscriptionType != SubscriptionType.FREE &&
            user.memberExpireTime?.isAfter(LocalDateTime.now()) == true
        // A missing or non-numeric user id becomes null.
        val userId = auth.getUserId()?.toLongOrNull()
        // noteId is copied before launch, so the task uses the value current at click time.
        val currentNoteId = noteId
        lifecycleScope.launch {
            NoteSyncTask(
                this@RecordingDetailHostActivity,
                hasMembership,
                currentNoteId,
                DocumentOperationType.EXPORT_RECORDING_SUMMARY,
                userId,
                isShare
            ).run()
        }
    }

    internal fun updateTitleAndTime() {
        // Calls from other threads repost themselves to the UI thread and return; the same guard
        // is used in each bind method below.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread { this.updateTitleAndTime() }
            return
        }

        val title = intent.getStringExtra("title")
        // Placeholder header: the title comes from the intent, the time is now, duration is hidden
        // and the scenario is cleared without applying a tag.
        binding.tvMeetingName.text = title ?: "录音详情"

        val currentTime = System.currentTimeMillis()
        val formattedTime = formatDateTime(currentTime)
        binding.tvDate.text = formattedTime
        binding.tvDate.visibility = android.view.View.VISIBLE

        binding.tvDuration.visibility = android.view.View.GONE

        binding.tvScenario.text = ""
    }

    /**
     * Today shows "HH:mm", yesterday shows a fixed label with no time, and anything else shows
     * "MM-dd HH:mm" without a year. For example, at 15:00, a 09:30 timestamp from today gives
     * "09:30". Timestamps after today's end also fall into the last case.
     */
    internal fun formatDateTime(timestamp: Long): String {
        val timeCalendar = Calendar.getInstance()
        timeCalendar.timeInMillis = timestamp

        val todayCalendar = Calendar.getInstance()
        // Zeroing the fields of the current local time gives local midnight, which is the start of
        // today.
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0)
        todayCalendar.set(Calendar.MINUTE, 0)
        todayCalendar.set(Calendar.SECOND, 0)
        todayCalendar.set(Calendar.MILLISECOND, 0)
        val todayStart = todayCalendar.timeInMillis
        // 24*60*60*1000 is 86,400,000 ms and fits in an Int without overflow.
        val todayEnd = todayStart + 24 * 60 * 60 * 1000

        val yesterdayStart = todayStart - 24 * 60 * 60 * 1000

        return when {
            timestamp >= todayStart && timestamp < todayEnd -> {
                val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                timeFormat.format(Date(timestamp))
            }
            timestamp >= yesterdayStart && timestamp < todayStart -> "昨天"
            else -> {
                val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                dateFormat.format(Date(timestamp))
            }
        }
    }

    internal fun bindLocalVoiceNote(localNote: LocalVoiceNoteEntity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread { this.bindLocalVoiceNote(localNote) }
            return
        }

        // The title is shown unless it is blank or equals the scenario; in those cases the
        // scenario is shown instead.
        val displayTitle = if (!localNote.title.isNullOrBlank() && localNote.title != localNote.scenario) {
            localNote.title
        } else {
            localNote.scenario
        }
        binding.tvMeetingName.text = displayTitle

        // startTime is preferred, with createdAt used when it is missing.
        val timeToShow = localNote.startTime ?: localNote.createdAt
        val displayTime = formatDateTime(timeToShow)
        binding.tvDate.text = displayTime
        binding.tvDate.visibility = android.view.View.VISIBLE

        if (localNote.startTime != null && localNote.endTime != null) {
            // For example, start 1000 and end 126000 give 125000 ms, which is 125 s and shows as
            // "2分钟5秒". Anything under one second becomes 0 and hides the field.
            val durationMs = localNote.endTime!! - localNote.startTime!!
            val durationSeconds = durationMs / 1000
            if (durationSeconds > 0) {
                val durationText = formatDuration(durationSeconds)
                binding.tvDuration.text = durationText
                binding.tvDuration.visibility = android.view.View.VISIBLE
            } else {
                binding.tvDuration.visibility = android.view.View.GONE
            }
        } else {
            binding.tvDuration.visibility = android.view.View.GONE
        }

        binding.tvScenario.text = localNote.scenario
        applyScenarioTag(localNote.scenario)
    }

    internal fun bindNoteEntity(note: NoteEntity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread { this.bindNoteEntity(note) }
            return
        }

        // ifEmpty keeps a whitespace-only title, unlike the isNullOrBlank check in
        // bindLocalVoiceNote; a null scenario falls back further to the default title.
        val displayTitle = note.title.ifEmpty { note.scenario ?: "录音详情" }
        binding.tvMeetingName.text = displayTitle

        val timeToShow = note.startTime ?: note.createdAt
        val displayTime = formatDateTime(timeToShow)
        binding.tvDate.text = displayTime
        binding.tvDate.visibility = android.view.View.VISIBLE

        if (note.startTime != null && note.endTime != null) {
            val durationMs = note.endTime!! - note.startTime!!
            val durationSeconds = durationMs / 1000
            if (durationSeconds > 0) {
                val durationText = formatDuration(durationSeconds)
                binding.tvDuration.text = durationText
                binding.tvDuration.visibility = android.view.View.VISIBLE
            } else {
                binding.tvDuration.visibility = android.view.View.GONE
            }
        } else {
            binding.tvDuration.visibility = android.view.View.GONE
        }

        // A null scenario is shown, and tagged, with the default label, which maps to the gray
        // background.
        val scenarioValue = note.scenario ?: "通用录音"
        binding.tvScenario.text = scenarioValue
        applyScenarioTag(scenarioValue)
    }

    internal fun bindNoteDetail(detail: NoteDetailDTO) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread { this.bindNoteDetail(detail) }
            return
        }

        binding.tvMeetingName.text = detail.title ?: "录音详情"

        // An unparseable or null createdAt is shown as the current time.
        val createdTime = parseDateToMillis(detail.createdAt)
        val displayTime = formatDateTime(createdTime ?: System.currentTimeMillis())
        binding.tvDate.text = displayTime
        binding.tvDate.visibility = android.view.View.VISIBLE

        // The duration is already in seconds here, so no division is needed.
        val durationSeconds = detail.recordingInfo?.duration
        if (durationSeconds != null && durationSeconds > 0) {
            val durationText = formatDuration(durationSeconds.toLong())
            binding.tvDuration.text = durationText
            binding.tvDuration.visibility = android.view.View.VISIBLE
        } else {
            binding.tvDuration.visibility = android.view.View.GONE
        }

        val scenarioValue = detail.scenario ?: "通用录音"
        binding.tvScenario.text = scenarioValue
        applyScenarioTag(scenarioValue)
    }

    internal fun formatDuration(seconds: Long): String {
        // Zero or negative values give the "unknown" label.
        if (seconds <= 0) return "未知"

        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60

        return when {
            // When hours are present, seconds are dropped: 3725 gives 1 hour and 2 minutes.
            // Otherwise 120 gives "2分钟" and 45 gives "45秒".
            hours > 0 -> "${hours}小时${minutes}分钟"
            minutes > 0 -> {
                if (remainingSeconds > 0) {
                    "${minutes}分钟${remainingSeconds}秒"
                } else {
                    "${minutes}分钟"
                }
            }
            else -> "${remainingSeconds}秒"
        }
    }

    /**
     * Used for the summary and transcription documents too, not only audio. URLs inside the
     * configured bucket use OssDownloadTask; all others use DialogHelper.downloadFile.
     */
    internal suspend fun downloadAudioFile(fileUrl: String, isShare: Boolean, type: ExportType) {
        try {
            val localPath = DialogHelper.getExportFilePath(this, noteId, type)
            val file = File(localPath)

            val configManager: ConfigManager = KoinJavaComponent.get(ConfigManager::class.java)
            val ossConfig = configManager.fetchOssConfig()

            val success: Boolean = if (ossConfig != null && isOssUrl(ossConfig, fileUrl)) {
                withContext(Dispatchers.IO) {
                    OssDownloadTask(fileUrl, file, configManager).run()
                }
            } else {
                DialogHelper.downloadFile(fileUrl, localPath)
            }

            // As elsewhere, the file must also exist on disk. The record stores the source URL as
            // well as the local path.
            if (success && file.exists()) {
                withContext(Dispatchers.IO) {
                    DownloadTaskInsertion(this@RecordingDetailHostActivity, noteId, type, localPath, fileUrl).insert()
                }
                Toast.makeText(this, "生成成功,正在打开...", Toast.LENGTH_SHORT).show()
                openOrShareFile(file, isShare)
            } else {
                Toast.makeText(this, "文件下载失败", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("RecordingDetailHost", "下载文件失败", e)
            Toast.makeText(this, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    internal fun isOssUrl(ossConfig: OssConfig, fileUrl: String): Boolean {
        val endpoint = ossConfig.endpoint.replace("^https?://".toRegex(), "")
        val bucketUrlPattern = "https://${ossConfig.bucketName}.${endpoint}/"
        return fileUrl.startsWith(bucketUrlPattern)
    }

    internal suspend fun downloadTranscriptionDocument(isShare: Boolean) {
        try {
            val localPath = DialogHelper.getExportFilePath(this, noteId, ExportType.TRANSCRIPTION)
            val file = File(localPath)
            // An existing local export is reused without regenerating it.
            if (file.exists()) {
                Toast.makeText(this, "正在加载本地文件", Toast.LENGTH_SHORT).show()
                openOrShareFile(file, isShare)
                return
            }

            val progressDialog = ProgressDialog(this)
            progressDialog.show()
            progressDialog.setProgress(0, "正在生成Word文档...")

            // The Word file is built on the device from this note's transcription into localPath.
            val success = WordExporter.generateForNote(this, noteId, localPath)
            progressDialog.dismiss()

            if (!success || !file.exists()) {
                Toast.makeText(this, "生成Word文档失败", Toast.LENGTH_SHORT).show()
                return
            }

            // The task is marked COMPLETED at 100 before the download row is inserted.
            DialogHelper.updateDownloadTask(
                this,
                noteId,
                ExportType.TRANSCRIPTION,
                status = "COMPLETED",
                progress = 100
            )
            withContext(Dispatchers.IO) {
                DownloadTaskInsertion(this@RecordingDetailHostActivity, noteId, ExportType.TRANSCRIPTION, localPath, null).insert()
            }
            // Unlike the server paths, success shows a confirmation dialog instead of opening the
            // file at once.
            showExportSuccessDialog(file, isShare)
        } catch (e: Exception) {
            Log.e("RecordingDetailHost", "本地转录下载失败", e)
            Toast.makeText(this, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same order as downloadSummary with the "transcription" key, except that it does not look for
     * an existing local export before asking the server cache.
     */
    internal suspend fun downloadRemoteTranscription(isShare: Boolean, loadingDialog: Dialog) {
        try {
            val response = quickNoteApi.getDownloadCache(noteId, "transcription")
            val cache = if (response.isSuccessful && response.body()?.isSuccess() == true) {
                response.body()?.data
            } else {
                null
            }

            if (cache != null && cache.hasCache && !cache.fileUrl.isNullOrBlank()) {
                loadingDialog.dismiss()
                downloadAudioFile(cache.fileUrl!!, isShare, ExportType.TRANSCRIPTION)
                return
            }

            val task: DownloadTaskEntity? = withContext(Dispatchers.IO) {
                DownloadTaskQuery(this@RecordingDetailHostActivity, noteId, ExportType.TRANSCRIPTION).query()
            }
            // Only PENDING or PROCESSING tasks are re-checked and polled; any other recorded state
            // leads to a new generation request.
            if (task != null && (task.status == "PENDING" || task.status == "PROCESSING")) {
                if (task.taskId == null) {
                    loadingDialog.dismiss()
                    Toast.makeText(this, "任务状态异常，请重试", Toast.LENGTH_SHORT).show()
                    return
                }
                // Re-check the running task once before falling back to polling
                try {
                    val statusResponse = quickNoteApi.getDownloadTaskStatus(task.taskId!!)
                    val taskStatus = if (statusResponse.isSuccessful && statusResponse.body()?.isSuccess() == true) {
                        statusResponse.body()?.data
                    } else {
                        null
                    }
                    if (taskStatus != null) {
                        if (taskStatus.status == "COMPLETED" && !taskStatus.fileUrl.isNullOrBlank()) {
                            withContext(Dispatchers.IO) {
                                saveDownloadTaskStatus(
                                    noteId,
                                    ExportType.TRANSCRIPTION,
                                    taskStatus.taskId,
                                    taskStatus.status,
                                    taskStatus.progress,
                                    taskStatus.createdAt
                                )
                            }
                            loadingDialog.dismiss()
                            downloadAudioFile(taskStatus.fileUrl!!, isShare, ExportType.TRANSCRIPTION)
                            return
                        }
                        if (taskStatus.status == "FAILED") {
                            withContext(Dispatchers.IO) {
                                MarkDownloadTaskFailed(
                                    this@RecordingDetailHostActivity,
                                    noteId,
                                    ExportType.TRANSCRIPTION,
                                    taskStatus.errorMessage ?: "任务失败"
                                ).run()
                            }
                            loadingDialog.dismiss()
                            Toast.makeText(this, "生成失败: ${taskStatus.errorMessage ?: "任务失败"}", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                } catch (e: Exception) {
                    // A failed re-check is only logged, and polling starts anyway.
                    Log.e("RecordingDetailHost", "二次确认任务状态失败", e)
                }
                waitForGenerationTask(task.taskId!!, isShare, ExportType.TRANSCRIPTION, loadingDialog)
                return
            }

            val generateResponse = quickNoteApi.generateDownloadFile(noteId, "transcription")
            val generatedTask = if (generateResponse.isSuccessful && generateResponse.body()?.isSuccess() == true) {
                generateResponse.body()?.data
            } else {
                null
            }
            if (generatedTask == null) {
                loadingDialog.dismiss()
                Toast.makeText(this, "生成任务失败", Toast.LENGTH_SHORT).show()
                return
            }
            DialogHelper.updateDownloadTask(
                this,
                noteId,
                ExportType.TRANSCRIPTION,
                generatedTask.taskId,
                generatedTask.status
            )
            // An immediately completed task gets its URL from the cache endpoint; a missing cache
            // entry is reported.
            if (generatedTask.status == "COMPLETED") {
                val cacheResponse = quickNoteApi.getDownloadCache(noteId, "transcription")
                val completedCache = if (cacheResponse.isSuccessful && cacheResponse.body()?.isSuccess() == true) {
                    cacheResponse.body()?.data
                } else {
                    null
                }
                if (completedCache != null && completedCache.hasCache && !completedCache.fileUrl.isNullOrBlank()) {
                    loadingDialog.dismiss()
                    downloadAudioFile(completedCache.fileUrl!!, isShare, ExportType.TRANSCRIPTION)
                    return
                }
                loadingDialog.dismiss()
                Toast.makeText(this, "缓存查询失败，请重试", Toast.LENGTH_SHORT).show()
                return
            }
            if (generatedTask.status == "FAILED") {
                loadingDialog.dismiss()
                Toast.makeText(this, "生成失败，请重试", Toast.LENGTH_SHORT).show()
                return
            }
            // Any other status is polled; the loading dialog is handed to the poller still open.
            waitForGenerationTask(generatedTask.taskId!!, isShare, ExportType.TRANSCRIPTION, loadingDialog)
        } catch (e: Exception) {
            Log.e("RecordingDetailHost", "远程转录下载失败", e)
            loadingDialog.dismiss()
            Toast.makeText(this, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    internal fun parseDateToMillis(dateStr: String?): Long? {
        return try {
            // Any "Z" in the text switches every pattern to UTC; otherwise the device time zone is
            // used.
            val isUTC = dateStr?.contains("Z") == true

            val formats = listOf(
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss'Z'"
            )

            // The first pattern that parses wins. parse reads only a leading part of the text, so
            // a string with fractional seconds already matches the first pattern and loses its
            // milliseconds. A null input fails every pattern and yields null.
            for (format in formats) {
                try {
                    val sdf = SimpleDateFormat(format, Locale.getDefault())
                    if (isUTC) {
                        sdf.timeZone = TimeZone.getTimeZone("UTC")
                    } else {
                        sdf.timeZone = TimeZone.getDefault()
                    }
                    val date = sdf.parse(dateStr)
                    if (date != null) {
                        return date.time
                    }
                } catch (e: Exception) {
                    // This pattern did not match; the next one is tried.
                }
            }
            null
        } catch (e: Exception) {
            Log.e("RecordingDetailHost", "parseDateTimeToLong: 异常", e)
            null
        }
    }

    /**
     * Returns at once; the polling coroutine belongs to lifecycleScope and is cancelled with the
     * activity.
     */
    internal fun waitForGenerationTask(taskId: String, isShare: Boolean, type: ExportType, loadingDialog: Dialog) {
        lifecycleScope.launch {
            PollDownloadStatus(this@RecordingDetailHostActivity, taskId, loadingDialog, type, isShare).poll()
        }
    }

    override fun onBackPressed() {
        // When the screen was opened with "fromSummary", back goes to MainActivity. CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance and removes the activities above it, and this
        // activity then finishes.
        val fromSummary = intent.getBooleanExtra("fromSummary", false)
        if (fromSummary) {
            val intent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecordingDetailHostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The screen stays on while this activity is shown; onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Every clickable view shares one listener class and is told apart only by the int passed
        // to it.
        binding.ivBack.setOnClickListener(RecordingDetailClickListener2(this, 2))
        binding.ivShare.setOnClickListener(RecordingDetailClickListener2(this, 3))
        binding.ivDownload.setOnClickListener(RecordingDetailClickListener2(this, 4))

        // noteId is set before the coroutines below start. lifecycleScope can run a launched block
        // at once up to its first suspension, so anything those blocks read from this activity
        // already sees it.
        noteId = intent.getStringExtra("noteId") ?: ""
        val title = intent.getStringExtra("title")
        intent.getStringExtra("syncStatus")

        this.lifecycleScope.launch {
            NoteDetailLoader(this@RecordingDetailHostActivity).load()
        }

        // The two launches run independently; nothing here orders their work after either one
        // suspends.
        this.lifecycleScope.launch {
            SetupFragmentsAndTabs(this@RecordingDetailHostActivity, title ?: "")()
        }

        binding.btnEditTitle.setOnClickListener(RecordingDetailClickListener2(this, 0))
    }

    internal suspend fun regenerateSummary(force: Boolean) {
        // Asks StatusPoller to trigger summary generation for the current noteId.
        StatusPoller(this, quickNoteApi).triggerSummary(noteId)
    }

    // SyncSettingsActivity is left out of the build for now, so it is named by class name
    internal fun navigateToSync() = startActivity(Intent().setClassName(this, "com.solvenia.vv.ui.sync.SyncSettingsActivity"))

    override fun onDestroy() {
        super.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: kotlin.Array<out kotlin.String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 10001 is handled. A grant does nothing further, while a denial or an
        // empty result, as from a cancelled request, shows the storage-permission toast.
        if (requestCode == 10001) {
            val onGranted: () -> Unit = {}
            val onDenied: () -> Unit = {
                Toast.makeText(this, "需要获取存储权限，才能播放本地文件", Toast.LENGTH_SHORT).show()
            }
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onGranted()
            } else {
                onDenied()
            }
        }
    }
}
