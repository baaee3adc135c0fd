package com.solvenia.vv.ui.document

import app.document.analysis.ActivityLazyBuilder
import app.document.analysis.QaMessageAdapter
import app.document.analysis.QaMessageItem
import app.document.analysis.ReportActionLambda
import analysis.ScrollToBottomTask
import app.document.analysis.SectionStyle
import analysis.SummaryExportTask
import app.document.analysis.UpdateSourcePathTask
import android.app.Dialog
import android.text.SpannableStringBuilder
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.c_2
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.e_2
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.QaHistoryItemEntity
import com.solvenia.vv.data.local.entity.QaSessionInfoEntity
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding
import app.config.ConfigManager
import app.dialog.ProgressDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import summary.SummaryJsonParser
import app.voice.DialogHelper
import app.voice.DownloadTaskCompleter
import app.voice.ExportType
import app.voice.OssDownloadTask
import app.voice.ScheduleTextHighlighter

class DocumentAnalysisReportActivity : AppCompatActivity() {

    lateinit var binding: ActivityDocumentAnalysisReportBinding
    lateinit var apiService: QuickNoteApiService
    var documentId: String? = null
    var analysisResponse: DocumentAnalysisResponse? = null
    var todo: TodoEntity? = null
    var contentLayout: LinearLayout? = null
    val callback by lazy(ReportActionLambda(this, 7))
    val adapter = QaMessageAdapter(this)
    val lazyAdapter by lazy(ActivityLazyBuilder(this))
    lateinit var defaultStyle: SectionStyle
    lateinit var levelStyleMap: Map<String, SectionStyle>
    lateinit var cache: Map<String, SectionStyle>
    var pendingRunnable: ScrollToBottomTask? = null


    val lazyAdapter1 by lazy(ReportActionLambda(this, 3))
    val lazyCache1 by lazy(ReportActionLambda(this, 4))
    var qaSessionInfo: QaSessionInfoEntity? = null
    var hiddenMessages: List<String> = emptyList()
    var loadJob: Job? = null
    var autoScroll = true
    var retryCount = 0
    var loaded = false

    fun submitHistory(history: List<QaHistoryItemEntity>, resetList: Boolean) {
        val itemsToAdd = mutableListOf<QaMessageItem>()
        // Date of the first message already shown that is not a time header
        val firstShownDate = if (adapter.items.isNotEmpty()) {
            adapter.items.firstOrNull { it.role != "time_header" }?.let { formatDate(it.timestamp) }
        } else null
        var lastDate = firstShownDate

        // A fresh empty list gets today's header and the greeting, and lastDate becomes today so
        // today's history adds no second header.
        if (resetList && adapter.items.isEmpty()) {
            val now = System.currentTimeMillis()
            lastDate = formatDate(now)
            itemsToAdd.add(QaMessageItem("time_header", formatTimestamp(now), now))
            itemsToAdd.add(QaMessageItem("assistant", "我已经分析完这份文档，有什么问题可以问我。", now))
        }

        // Rows are built in the reverse of the order history is given. A date header is added
        // whenever a row's date differs from the row before, starting from the first shown
        // message's date.
        history.reversed().forEach { item ->
            val question = item.question
            val answer = item.answer
            if (hiddenMessages.isNotEmpty()) {
                // A question and answer pair is dropped as a whole if either text is hidden, so no
                // lone question or answer is shown.
                val isHidden = hiddenMessages.contains(question) || hiddenMessages.contains(answer)
                if (isHidden) return@forEach
            }
            val timestamp = item.createdAt
            val currentDate = formatDate(timestamp)
            if (currentDate != lastDate) {
                itemsToAdd.add(QaMessageItem("time_header", formatTimestamp(timestamp), timestamp))
                lastDate = currentDate
            }
            itemsToAdd.add(QaMessageItem("user", question, timestamp))
            itemsToAdd.add(QaMessageItem("assistant", answer, timestamp))
        }

        if (resetList) {
            adapter.submitList(itemsToAdd)
            // The scroll is posted so it runs after the new list is laid out.
            binding.rvChat.post(ScrollToBottomTask(this, 4))
        } else {
            // When not resetting, the new batch goes in front of the rows already shown, in a new
            // list, and nothing is scrolled.
            val updated = adapter.items.toMutableList().apply { addAll(0, itemsToAdd) }
            adapter.submitList(updated)
        }
    }

    suspend fun downloadAndOpen(url: String, openFlag: Boolean, exportType: ExportType) {
        val docId = documentId ?: return
        try {
            val destPath = DialogHelper.buildExportPath(this, docId, exportType)
            val destFile = File(destPath)
            // An export already on disk is opened straight away, with no download and no
            // completion record written again.
            if (destFile.exists()) {
                Toast.makeText(this, "生成成功,正在打开...", Toast.LENGTH_SHORT).show()
                shareOrOpenFile(destFile, openFlag)
                return
            }

            // Aliyun OSS links go through the configured client, other links are fetched directly
            val isOss = url.lowercase().let {
                (it.startsWith("http://") || it.startsWith("https://")) && it.contains(".aliyuncs.com/")
            }
            val success = if (isOss) {
                val configManager: ConfigManager = KoinJavaComponent.get(ConfigManager::class.java)
                val progress = ProgressDialog(this)
                progress.show()
                // The progress dialog is dismissed even when the download throws.
                try {
                    withContext(Dispatchers.IO, OssDownloadTask(configManager, destFile, url))
                } finally {
                    progress.dismiss()
                }
            } else {
                DialogHelper.downloadFile(url, destPath)
            }

            // A reported success still needs the file to exist before it counts.
            if (!success || !destFile.exists()) {
                Toast.makeText(this, "文件下载失败", Toast.LENGTH_SHORT).show()
                return
            }

            // Completion is only recorded once the file is known to be on disk.
            withContext(Dispatchers.IO, DownloadTaskCompleter(this, docId, exportType, destPath, url))
            Toast.makeText(this, "生成成功,正在打开...", Toast.LENGTH_SHORT).show()
            shareOrOpenFile(destFile, openFlag)
        } catch (e: Exception) {
            Toast.makeText(
                this,
                c_2.w("DocumentAnalysisReport", "下载文件失败", e, "下载失败: ").append(e.message).toString(),
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    suspend fun downloadDocument(openFlag: Boolean) {
        val docId = documentId ?: return
        try {
            val fileUrl = analysisResponse?.fileUrl
            if (fileUrl.isNullOrBlank()) {
                Toast.makeText(this, "文档文件URL为空", Toast.LENGTH_SHORT).show()
                return
            }

            // For example, "report.docx" gives "docx". A name with no dot gives "", then a
            // fileType such as "PDF" gives "pdf". With neither, "pdf" is used.
            val ext = analysisResponse?.fileName
                ?.substringAfterLast('.', "")?.takeIf { it.isNotBlank() }
                ?: analysisResponse?.fileType?.lowercase()?.takeIf { it.isNotBlank() }
                ?: "pdf"

            val downloadDir = File(getExternalFilesDir(null), "downloads").also {
                if (!it.exists()) it.mkdirs()
            }
            // For example, "42_document.docx". Unlike exports, an existing file is not reused, so
            // the document is fetched on every call.
            val destFile = File(downloadDir, "${docId}_document.$ext")
            val destPath = destFile.absolutePath

            val configManager: ConfigManager = KoinJavaComponent.get(ConfigManager::class.java)
            val progress = ProgressDialog(this)
            progress.show()
            val downloaded = try {
                // Every document URL goes through the OSS client, whatever its host.
                withContext(Dispatchers.IO, OssDownloadTask(configManager, destFile, fileUrl))
            } finally {
                progress.dismiss()
            }

            if (!downloaded || !destFile.exists()) {
                Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show()
                return
            }

            // The local path is stored before completion is recorded.
            withContext(Dispatchers.IO, UpdateSourcePathTask(this, destPath, docId))
            withContext(Dispatchers.IO, DownloadTaskCompleter(this, docId, ExportType.DOCUMENT, destPath, null))
            Toast.makeText(this, "文件已保存到: $destPath", Toast.LENGTH_SHORT).show()
            shareOrOpenFile(destFile, openFlag)
        } catch (e: Exception) {
            Toast.makeText(
                this,
                c_2.w("DocumentAnalysisReport", "下载文档文件失败", e, "下载失败: ").append(e.message).toString(),
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * The +0.5 rounds to the nearest pixel for positive values. For example, 3dp at density 1.5
     * gives 4.5 + 0.5 = 5.
     */
    fun dpToPx(dp: Float): Int =
        (dp * resources.displayMetrics.density + 0.5f).toInt()

    fun formatTime(timestamp: Long?): String {
        if (timestamp == null) return "无截止时间"
        return try {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between calls.
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))
        } catch (e: Exception) {
            "无截止时间"
        }
    }

    fun findSectionStyle(title: String?, type: String?): SectionStyle {
        // Lookups use lowercased keys, so both maps must be keyed in lowercase. The title match
        // wins over the type match, and a null or unknown key falls through to defaultStyle.
        return levelStyleMap[title?.lowercase()]
            ?: this.cache[type?.lowercase()]
            ?: defaultStyle
    }

    fun buildMarkdownText(
        rawText: String,
        blocks: List<*>?
    ): SpannableStringBuilder {
        val cleaned = e_2.e(rawText)
        // A null or empty block list falls back to schedule highlighting of the whole text.
        val withHighlight = if (blocks.isNullOrEmpty()) {
            ScheduleTextHighlighter.buildHighlightedText(cleaned)
        } else {
            SummaryJsonParser.highlightBlocks(cleaned, blocks)
        }
        val ssb = SpannableStringBuilder(withHighlight)
        applyHighlights(ssb)
        return ssb
    }

    fun launchSummary(url: String, isPdf: Boolean, type: ExportType, dialog: Dialog) {
        // Always exports the summary; the passed type is not read
        val summaryType = ExportType.SUMMARY
        // The dialog cannot be dismissed while the export runs.
        dialog.setCancelable(false)
        lifecycleScope.launch(block = SummaryExportTask(this, url, dialog, summaryType, isPdf))
    }

}
