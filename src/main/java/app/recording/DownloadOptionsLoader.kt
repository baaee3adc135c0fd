/*
 * Builds and shows the download or share options dialog for the activity's current note. load()
 * opens a progress dialog and reads the note and its local voice record on the IO dispatcher. It
 * then refreshes and queries the summary and transcription download tasks and turns each one into
 * status text and flags through describeDownloadTask. Three options are passed to
 * DownloadOptionsDialog, together with an action and a regenerate callback. The share flag changes
 * titles and button text and is passed on to the action and to submitTask.
 */
package app.recording

import android.util.Log
import android.widget.Toast
import app.dialog.DownloadOption
import app.dialog.DownloadOptionsDialog
import app.dialog.ProgressDialog
import android.app.Dialog
import androidx.lifecycle.lifecycleScope
import app.document.analysis.GetNoteRecordLambda
import app.voice.DownloadTaskQuery
import app.voice.ExportType
import kotlinx.coroutines.launch
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.DownloadTaskEntity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载并显示下载/分享选项对话框
 */
class DownloadOptionsLoader(
    private val activity: RecordingDetailHostActivity,
    private val share: Boolean,
) {

    /**
     * Stateless helpers that map a stored download task to what the option row should show;
     * callable without a loader instance.
     */
    companion object {
        /**
         * 判断任务是否已超时
         */
        private fun isTaskTimedOut(entity: DownloadTaskEntity): Boolean {
            val now = System.currentTimeMillis()
            val createdAt = entity.createdAt

            // A missing or non-positive creation time counts as timed out, so such a pending task
            // is shown as failed rather than left as processing forever.
            if (createdAt <= 0) {
                return true // 无效的创建时间，视为超时
            }

            val elapsedTime = now - createdAt
            val elapsedSeconds = elapsedTime / 1000
            val remainingSeconds = 180000L / 1000

            // The limit is 180000 ms, three minutes, and the test is strict: a task created 200000
            // ms ago is timed out, one created exactly 180000 ms ago is not.
            return if (elapsedTime > 180000L) {
                true // 已超时
            } else {
                false
            }
        }

        /**
         * 根据任务状态生成显示文字
         */
        fun describeDownloadTask(entity: DownloadTaskEntity?): Triple<String?, Boolean, Boolean> {
            // 返回 (status, enabled, showClickHint)
            if (entity == null) {
                // No task yet means no status text, an enabled option and no regenerate hint, so
                // the user can pick it to start generation.
                return Triple(null, true, false)
            }

            // Status strings must match exactly; any unrecognised status is treated like a missing
            // task.
            return when (entity.status) {
                "PENDING", "PROCESSING" -> {
                    // 检查是否已超时
                    if (isTaskTimedOut(entity)) {
                        // A stalled pending task is shown as failed and cannot be downloaded, but
                        // the hint flag is set so it can still be regenerated.
                        Triple(
                            "生成失败",
                            false,
                            true
                        )
                    } else {
                        // Work still inside the time limit is disabled and offers no regenerate
                        // hint.
                        Triple("正在处理", false, false)
                    }
                }

                "COMPLETED" -> {
                    // A new formatter is built on each call, so no SimpleDateFormat instance is
                    // shared between callers; updatedAt is read as epoch milliseconds in the
                    // device's default time zone.
                    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    formatter.timeZone = TimeZone.getDefault()
                    val timeStr = formatter.format(Date(entity.updatedAt))
                    Triple("生成成功  $timeStr", true, true)
                }

                "FAILED" -> {
                    // Unlike a timed-out task, an explicit failure leaves the option enabled as
                    // well as showing the hint.
                    Triple("生成失败", true, true)
                }

                else -> {
                    Triple(null, true, false)
                }
            }
        }
    }

    /**
     * Shows dialogs, so it must be called from a coroutine on the main thread; database reads
     * switch to Dispatchers.IO.
     */
    suspend fun load() {
        // 显示加载对话框
        val loadingDialog = app.dialog.ProgressDialog(activity)
        loadingDialog.show()
        loadingDialog.setProgress(0, "正在加载...")

        try {
            // 在后台线程获取笔记和本地录音记录
            val localNote = withContext(Dispatchers.IO) {
                // 查询 NoteEntity
                val noteDao = QuickNoteDatabase.getDatabase(activity).noteDao()
                // May return null; every later use of localNote goes through safe calls.
                noteDao.getNoteById(activity.noteId)
            }

            val localRecording = withContext(Dispatchers.IO) {
                // 查询本地录音记录
                QuickNoteDatabase.getDatabase(activity).localVoiceNoteDao().getNoteByNoteId(activity.noteId)
            }

            // 转录同步状态：检查 NoteEntity 的转录同步状态是否为 "已同步"
            val isTranscriptionSynced =
                localNote?.transcriptionSyncStatus == "已同步"
            val isTranscriptionComplete = localRecording?.isTranscriptionComplete ?: false
            // 判断转录是否完成：transcriptionJson 不为空且不为 "[]"
            val hasTranscription = localRecording?.let {
                // A transcription counts as present only when the JSON is non-blank and not the
                // literal "[]", so "  " and "[]" give false.
                !it.transcriptionJson.isNullOrBlank() && it.transcriptionJson != "[]"
            } ?: false
            // 录音文件是否存在：检查 localSourceFilePath 是否有值
            val hasRecording = !localNote?.localSourceFilePath.isNullOrBlank()

            // 构建选项列表
            val options = mutableListOf<DownloadOption>()

            // 1. 智能摘要 - 检查任务状态
            // 先刷新摘要和转录的下载任务状态
            activity.pollDownloadTaskStatus(activity.noteId, ExportType.SUMMARY)
            // Both polls run before the task queries below.
            activity.pollDownloadTaskStatus(activity.noteId, ExportType.TRANSCRIPTION)

            // 再查询下载任务
            val summaryTask = withContext(Dispatchers.IO) {
                DownloadTaskQuery(activity, activity.noteId, ExportType.SUMMARY).query()
            }
            val (summaryStatus, summaryEnabled, summaryShowClickHint) = describeDownloadTask(summaryTask)

            // The summary option is always visible; only its enabled state and status vary.
            options.add(
                DownloadOption(
                    type = ExportType.SUMMARY,
                    title = if (share) "分享智能摘要" else "下载智能摘要",
                    visible = true,
                    enabled = summaryEnabled,
                    statusText = summaryStatus,
                    showRegenerate = summaryShowClickHint
                )
            )

            // 2. 完整转录 - 检查任务状态
            val transcriptionTask = withContext(Dispatchers.IO) {
                DownloadTaskQuery(activity, activity.noteId, ExportType.TRANSCRIPTION).query()
            }
            val (transcriptionStatus, transcriptionEnabled, transcriptionShowClickHint) = describeDownloadTask(transcriptionTask)

            // 如果转录同步状态为"已同步"，或者转录已完成，则显示该选项
            val showTranscription = isTranscriptionSynced || hasTranscription
            // Visible when the note is synced or a local transcription exists.
            options.add(
                DownloadOption(
                    type = ExportType.TRANSCRIPTION,
                    title = if (share) "分享完整转录" else "下载完整转录",
                    visible = showTranscription,
                    enabled = transcriptionEnabled,
                    statusText = transcriptionStatus,
                    showRegenerate = transcriptionShowClickHint
                )
            )

            // 3. 原录音
            // 如果转录已同步 OR 录音文件存在，则显示下载原录音选项
            val showRecording = isTranscriptionSynced || hasRecording
            // No enabled or status values are given, so this row uses DownloadOption's defaults.
            options.add(
                DownloadOption(
                    type = ExportType.RECORDING,
                    title = if (share) "分享原录音" else "下载原录音",
                    visible = showRecording
                )
            )

            // 显示对话框
            DownloadOptionsDialog.showDownloadOptions(
                activity,
                if (share) "选择分享内容" else "选择下载内容",
                if (share) "分享" else "下载",
                options,
                // 使用加载时获取的笔记和本地录音记录
                DownloadOptionsAction(activity, share, localNote, localRecording),
                // 重新生成所选类型的下载任务
                object : GetNoteRecordLambda() {
                    override fun invoke(type: ExportType, dialog: Dialog) {
                        // Launched in the activity's lifecycleScope, so a regeneration still
                        // running is cancelled when the activity is destroyed.
                        activity.lifecycleScope.launch { submitTask(type, activity, dialog, share) }
                    }
                }
            )
        } catch (e: Exception) {
            // Any exception while loading only logs and shows a toast; no options dialog is shown.
            Log.e("RecordingDetailHost", "显示下载选项对话框失败", e)
            Toast.makeText(activity, "加载选项失败", Toast.LENGTH_SHORT).show()
        } finally {
            // Runs after showDownloadOptions returns or after an error, so the loading dialog
            // never stays on screen.
            loadingDialog.dismiss()
        }
    }

}
