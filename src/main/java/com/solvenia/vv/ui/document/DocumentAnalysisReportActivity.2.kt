package com.solvenia.vv.ui.document

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.document.analysis.ActivityLazyBuilder
import app.document.analysis.ReportActionLambda
import com.bumptech.glide.e_2
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.local.entity.QaSessionInfoEntity
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding
import java.io.File
import java.util.Locale.ROOT

// Members declared elsewhere in this class and used here:
//   fun isPlaceholder(s: String): Boolean
//   fun translateReportKey(s: String): String
//   suspend fun downloadDocument(flag: Boolean): Any?
//   fun shareOrOpenFile(file: File, flag: Boolean)
class DocumentAnalysisReportActivity : AppCompatActivity() {

    lateinit var binding: ActivityDocumentAnalysisReportBinding
    lateinit var apiService: QuickNoteApiService
    var qaSessionInfo: QaSessionInfoEntity? = null
    var documentId: String? = null
    var stateFlag = false
    val activityDependency: Lazy<Any?> = lazy(ActivityLazyBuilder(this, 7))
    val reportAction: Lazy<Any?> = lazy(ReportActionLambda(this))
    var items: List<Any?> = emptyList()
    val deferredDependency: Lazy<Any?>

    // Opens the note's local source file when synced with a local path,
    // otherwise looks up the document file on the server and downloads it.
    private suspend fun openDocument(flag: Boolean, note: NoteEntity?) {
        val syncedReady = note?.transcriptionSyncStatus == "已同步"
        val localPath = note?.localSourceFilePath
        // Only a synced note with a blank local path reaches the server lookup. Every other
        // combination is handled here and returns.
        if (!syncedReady || !localPath.isNullOrBlank()) {
            // A note that is not synced lands in the else branch even when it has a local path.
            if (syncedReady && !localPath.isNullOrBlank()) {
                val localFile = File(localPath)
                if (localFile.exists()) {
                    Toast.makeText(this@DocumentAnalysisReportActivity, "正在打开文件", Toast.LENGTH_SHORT).show()
                    shareOrOpenFile(localFile, flag)
                } else {
                    Toast.makeText(this@DocumentAnalysisReportActivity, "本地文件不存在", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this@DocumentAnalysisReportActivity, "无源文件可下载", Toast.LENGTH_SHORT).show()
            }
            return
        }

        try {
            // A null documentId returns without any message.
            val fileId = documentId ?: return
            val response = apiService.getDocumentFileIdByNoteId(fileId)
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val sourceFileId = response.body()?.data
                // The lookup result only decides whether to download. downloadDocument receives
                // just the flag.
                if (sourceFileId != null) {
                    downloadDocument(flag)
                } else {
                    Toast.makeText(this@DocumentAnalysisReportActivity, "文档文件不存在", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this@DocumentAnalysisReportActivity, "获取文档文件ID失败", Toast.LENGTH_SHORT).show()
            }
        } catch (error: Exception) {
            Log.e("DocumentAnalysisReport", "下载源文件失败", error)
            Toast.makeText(this@DocumentAnalysisReportActivity, "下载失败: ${error.message}", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {

        // Formats a report value as display text, translating known status and level values.
        fun toDisplayText(value: Any?): String {
            val text = when (value) {
                null -> ""
                is String -> {
                    val normalized = e_2.e(value).trim()
                    if (isPlaceholder(normalized)) {
                        return ""
                    }
                    // ROOT keeps case folding independent of the device locale. Unmatched text
                    // keeps its original case.
                    when (normalized.lowercase(ROOT)) {
                        "pass" -> "通过"
                        "fail" -> "失败"
                        "warning" -> "警告"
                        "medium" -> "中"
                        "low" -> "低"
                        "high" -> "高"
                        else -> normalized
                    }
                }
                is Number -> value.toString()
                is Boolean -> if (value) "是" else "否"
                is List<*> -> value.mapNotNull { toDisplayText(it).takeIf { text -> text.isNotBlank() && !isPlaceholder(text) } }.joinToString("；")
                is Map<*, *> -> value.entries
                    .mapNotNull { (rawKey, mapValue) ->
                        val key = rawKey?.toString() ?: return@mapNotNull null
                        val display = toDisplayText(mapValue)
                        // The rendered value decides whether an entry is kept, even for String
                        // values.
                        if (display.isBlank() || isPlaceholder(display)) {
                            null
                        } else {
                            // String values are translated only by key. For example, {"priority":
                            // "High"} gives the translated key followed by "：高", while {"note":
                            // "high"} keeps "high". The kept text is the raw string, not the
                            // rendered one.
                            val mappedValue = if (mapValue is String) {
                                val rawLower = mapValue.lowercase(ROOT).trim()
                                val normalized = rawLower
                                when {
                                    key.lowercase(ROOT) in setOf("priority", "urgency", "importance", "level") -> when (normalized) {
                                        "high" -> "高"
                                        "medium" -> "中"
                                        "low" -> "低"
                                        else -> mapValue
                                    }
                                    key.lowercase(ROOT) == "status" -> when (normalized) {
                                        "pass" -> "通过"
                                        "fail" -> "失败"
                                        "warning" -> "警告"
                                        else -> mapValue
                                    }
                                    else -> mapValue
                                }
                            } else {
                                // Non-String values use their recursive rendering, so nested maps
                                // and lists flatten into one line.
                                display
                            }
                            "${translateReportKey(key)}：$mappedValue"
                        }
                    }
                    .joinToString("；")
                else -> value.toString().trim().let { if (isPlaceholder(it)) "" else it }
            }
            // This final trim and placeholder check applies to every branch, including numbers and
            // joined text.
            val trimmed = text.trim()
            return if (isPlaceholder(trimmed)) "" else trimmed
        }
    }
}
