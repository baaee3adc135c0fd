package com.solvenia.vv.ui.document

import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.voice.Keyword
import app.document.analysis.HighlightRule
import app.document.analysis.QaMessageAdapter
import app.document.analysis.ReportViewTask
import app.document.analysis.SectionStyle
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.QaMessageEntity
import com.solvenia.vv.data.local.entity.QaSessionInfoEntity
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job

class DocumentAnalysisReportActivity : AppCompatActivity() {

    companion object {

        @JvmStatic
        fun formatDate(timestamp: Long): String {
            val cal = Calendar.getInstance().apply { timeInMillis = timestamp }
            return "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH)}-${cal.get(Calendar.DAY_OF_MONTH)}"
        }

        @JvmStatic
        fun extractListsByIndex(payload: Map<String, Any?>, index: Int): LinkedHashMap<String, List<*>>? {
            return try {
                payload
                    .mapNotNull { (k, v) ->
                        val list = (v as? Map<*, *>)?.get(index.toString()) as? List<*>
                        if (list.isNullOrEmpty()) null else k to list
                    }
                    .toMap(LinkedHashMap())
                    .takeIf { it.isNotEmpty() }
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        fun extractKeywordRanges(key: String?, analysisData: Map<String, Any?>?): ArrayList<Keyword>? {
            if (analysisData == null) return null
            return try {
                // A null key or a key absent from "keywords" returns null here rather than an
                // empty list.
                val keywordsMap = analysisData["keywords"] as? Map<*, *> ?: return null
                val keywordList = keywordsMap[key] as? List<*> ?: return null

                // A malformed entry is skipped on its own, so one bad keyword does not discard the
                // rest. An entry without "text" is dropped. Missing or non-numeric indices become
                // -1, so callers must check for -1 before using them as positions.
                keywordList.mapNotNullTo(ArrayList()) { rawKeyword ->
                    try {
                        (rawKeyword as? Map<*, *>)?.let { map ->
                            val text = map["text"]?.toString() ?: return@mapNotNullTo null
                            Keyword(
                                startIndex = (map["startIndex"] as? Number)?.toInt() ?: -1,
                                endIndex = (map["endIndex"] as? Number)?.toInt() ?: -1,
                                text = text,
                                type = map["type"]?.toString(),
                                level = map["level"]?.toString(),
                                color = map["color"]?.toString()
                            )
                        }
                    } catch (e: Exception) {
                        null
                    }
                }.takeIf { it.isNotEmpty() }
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        fun formatRelativeTime(dateStr: String?): String {
            // Unparseable text is shown as given; only null or blank input falls back to "--".
            val timestamp = parseTimestamp(dateStr) ?: return dateStr ?: "--"
            // Local midnight at the start of the current day, in the device time zone.
            val today = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis

            return when {
                // 86_400_000 ms is 24 × 60 × 60 × 1000, one day, so this window is [midnight, next
                // midnight).
                timestamp >= today && timestamp < today + 86_400_000 -> 
                    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))
                // The 24 hours before today's midnight count as yesterday. Older and later times
                // both fall through to the month-day form.
                timestamp >= today - 86_400_000 && timestamp < today -> "昨天"
                else -> SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))
            }
        }

        @JvmStatic
        fun formatTimestamp(timestamp: Long): String {
            val today = Calendar.getInstance()
            val target = Calendar.getInstance().apply { timeInMillis = timestamp }
            
            // Both year and day-of-year must match; day-of-year alone would treat the same date in
            // different years as today.
            return if (today.get(Calendar.YEAR) == target.get(Calendar.YEAR) && 
                      today.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR)) {
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))
            } else {
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))
            }
        }

        @JvmStatic
        fun isPlaceholder(value: String): Boolean {
            if (value.isBlank()) return true
            val NaStrings = setOf(
                "n/a", "na", "null", "none", "无", "暂无", "未提供", "未明确",
                "未知", "未填写", "未设置", "待定", "待补充", "待完善",
                "未指定", "未确定", "不适用", "无数据", "无内容", "空", "空值", "空字符串", ""
            )
            // Comparison is by exact match after trimming and lowercasing, so "  N/A " counts but
            // longer text containing a placeholder does not.
            val trimmed = value.trim().lowercase()
            return trimmed in NaStrings
        }

        @JvmStatic
        fun parseTimestamp(dateStr: String?): Long? {
            if (dateStr.isNullOrBlank()) return null
            // Order matters: offset-aware forms come first, so text carrying "Z" or "+08:00" keeps
            // its own offset. Text without an offset is read in the device time zone.
            val formatters = listOf(
                DateTimeFormatter.ISO_OFFSET_DATE_TIME,
                DateTimeFormatter.ISO_ZONED_DATE_TIME,
                DateTimeFormatter.ISO_LOCAL_DATE_TIME,
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            )
            // Every formatter is attempted, and the earliest one that parses wins. Returns null
            // when none parse.
            return formatters.mapNotNull { formatter ->
                try {
                    when (formatter) {
                        // These branches match the same constant instances listed above, so the
                        // formatter list and this when must stay in step.
                        DateTimeFormatter.ISO_OFFSET_DATE_TIME,
                        DateTimeFormatter.ISO_ZONED_DATE_TIME -> 
                            OffsetDateTime.parse(dateStr, formatter).toInstant().toEpochMilli()
                        else -> 
                            LocalDateTime.parse(dateStr, formatter).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                    }
                } catch (e: Exception) {
                    null
                }
            }.firstOrNull()
        }
    }

    lateinit var binding: ActivityDocumentAnalysisReportBinding

    var apiService: QuickNoteApiService? = null

    val imageAdapter by lazy { ImageAdapter() }
    val qaMessageAdapter = QaMessageAdapter(this)
    val keyPointAdapter by lazy { KeyPointAdapter() }
    val recommendationAdapter by lazy { RecommendationAdapter() }
    val popularWordsAdapter by lazy { PopularWordsAdapter() }

    var qaSessionInfo: QaSessionInfoEntity? = null
    var hiddenMessages: List<QaMessageEntity> = emptyList()
    var isExpanded: Boolean = false
    var isAutoScrollEnabled: Boolean = true

    var retryCount = 0
    var analysisRetryJob: Job? = null
    var sessionJob: Job? = null

    var documentId: String? = null

    var analysisType: String? = null
    var analysisResponse: DocumentAnalysisResponse? = null
    var analysisLoaded = false
    var isLoading = false

    var contentLayout: LinearLayout? = null
    var extraLayout: LinearLayout? = null
    var editingTodo: TodoEntity? = null
    var reportViewTask: ReportViewTask? = null

    /**
     * Runnables posted here run on the UI thread regardless of the calling thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Rules are kept in list order. The two numeric patterns take digits with an optional decimal
     * part, as in "12.5%" or "3万" and "100元".
     */
    val highlightRules = listOf(
        HighlightRule(
            Regex("""\d+(\.\d+)?%"""),
            R.color.warning_orange
        ),
        HighlightRule(
            Regex("""\d+(\.\d+)?(万|亿|元|人民币)"""),
            R.color.warning_orange
        ),
        HighlightRule(
            Regex("风险|违约|警示|问题|损失|隐患|警告|注意|安全"),
            R.color.error_red
        ),
        HighlightRule(
            Regex("建议|优化|提升|改进|行动|措施|计划|执行"),
            R.color.primary_blue
        ),
        HighlightRule(
            Regex("优势|亮点|收益|机会|卖点|价值|好处"),
            R.color.success_green
        ),
        HighlightRule(
            Regex("权利|权益|保障"),
            R.color.success_green
        ),
        HighlightRule(
            Regex("义务|责任|职责|必须|需要"),
            R.color.warning_orange
        ),
        HighlightRule(
            Regex("合规|合法|遵守|法规|政策"),
            R.color.primary_blue
        )
    )

    /**
     * Entries are all lower case and list both camel and snake spellings of the index fields, so a
     * key such as "startIndex" only matches after lowercasing.
     */
    val excludedKeys = setOf(
        "title", "description", "level", "priority", "urgency", "importance", "status",
        "action", "task", "mitigation", "keywords", "keyword", "text", "type", "color",
        "startindex", "endindex", "start_index", "end_index"
    )
    val maxItems = 20

    /**
     * Uses the same values as the "overview" and "key_points" entries below.
     */
    val defaultStyle = SectionStyle(
        R.drawable.ic_info,
        R.color.background_secondary,
        R.color.section_border,
        R.color.primary_blue
    )

    // Styles by section key
    val levelStyleMap = mapOf(
        "overview" to SectionStyle(
            R.drawable.ic_summary,
            R.color.background_secondary,
            R.color.section_border,
            R.color.primary_blue
        ),
        "key_points" to SectionStyle(
            R.drawable.ic_trending,
            R.color.background_secondary,
            R.color.section_border,
            R.color.primary_blue
        ),
        "risks" to SectionStyle(
            R.drawable.ic_warning,
            R.color.section_danger_bg,
            R.color.error_color,
            R.color.error_red
        ),
        "suggestions" to SectionStyle(
            R.drawable.ic_star_outline,
            R.color.section_success_bg,
            R.color.success_green,
            R.color.success_green
        ),
        "todos" to SectionStyle(
            R.drawable.ic_check,
            R.color.background_secondary,
            R.color.section_border,
            R.color.primary_blue
        ),
        "document_info" to SectionStyle(R.drawable.ic_document, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "contract_info" to SectionStyle(R.drawable.ic_document, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "research_info" to SectionStyle(R.drawable.ic_summary, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "research_method" to SectionStyle(R.drawable.ic_chart, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "research_findings" to SectionStyle(R.drawable.ic_trending, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "policy_info" to SectionStyle(R.drawable.ic_document, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "policy_objectives" to SectionStyle(R.drawable.ic_chart, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "policy_measures" to SectionStyle(R.drawable.ic_flag, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "key_data_highlights" to SectionStyle(R.drawable.ic_chart, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "contract_completeness" to SectionStyle(R.drawable.ic_check, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "contract_clarity" to SectionStyle(R.drawable.ic_info, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "legal_risks" to SectionStyle(R.drawable.ic_warning, R.color.section_danger_bg, R.color.error_color, R.color.error_red),
        "compliance_status" to SectionStyle(R.drawable.ic_check, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "improvement_priorities" to SectionStyle(R.drawable.ic_star_outline, R.color.section_success_bg, R.color.success_green, R.color.success_green),
        "my_rights_obligations" to SectionStyle(R.drawable.ic_summary, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "other_party_rights" to SectionStyle(R.drawable.ic_summary, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "key_risks" to SectionStyle(R.drawable.ic_warning, R.color.section_warning_bg, R.color.warning_color, R.color.warning_orange),
        "breach_liability" to SectionStyle(R.drawable.ic_warning, R.color.section_warning_bg, R.color.warning_color, R.color.warning_orange),
        "action_items" to SectionStyle(R.drawable.ic_check, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "negotiation_suggestions" to SectionStyle(R.drawable.ic_star_outline, R.color.section_success_bg, R.color.success_green, R.color.success_green),
        "manual_info" to SectionStyle(R.drawable.ic_document, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "content_completeness" to SectionStyle(R.drawable.ic_check, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "clarity_issues" to SectionStyle(R.drawable.ic_info, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "step_accuracy" to SectionStyle(R.drawable.ic_check, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "warnings_and_notices" to SectionStyle(R.drawable.ic_warning, R.color.section_warning_bg, R.color.warning_color, R.color.warning_orange),
        "organization_structure" to SectionStyle(R.drawable.ic_summary, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "common_writing_problems" to SectionStyle(R.drawable.ic_warning, R.color.section_warning_bg, R.color.warning_color, R.color.warning_orange),
        "missing_information" to SectionStyle(R.drawable.ic_warning, R.color.section_warning_bg, R.color.warning_color, R.color.warning_orange),
        "promotion_info" to SectionStyle(R.drawable.ic_document, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "selling_points_strength" to SectionStyle(R.drawable.ic_star_outline, R.color.section_success_bg, R.color.success_green, R.color.success_green),
        "copy_appeal" to SectionStyle(R.drawable.ic_summary, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "truthfulness_check" to SectionStyle(R.drawable.ic_warning, R.color.section_warning_bg, R.color.warning_color, R.color.warning_orange),
        "competitive_positioning" to SectionStyle(R.drawable.ic_chart, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "legal_compliance" to SectionStyle(R.drawable.ic_check, R.color.section_success_bg, R.color.success_green, R.color.success_green),
        "improvement_areas" to SectionStyle(R.drawable.ic_star_outline, R.color.section_success_bg, R.color.success_green, R.color.success_green),
        "quick_start" to SectionStyle(R.drawable.ic_summary, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "main_features" to SectionStyle(R.drawable.ic_summary, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "common_problems" to SectionStyle(R.drawable.ic_warning, R.color.section_warning_bg, R.color.warning_color, R.color.warning_orange),
        "safety_and_warnings" to SectionStyle(R.drawable.ic_warning, R.color.section_warning_bg, R.color.warning_color, R.color.warning_orange),
        "support_contact" to SectionStyle(R.drawable.ic_info, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "product_definition" to SectionStyle(R.drawable.ic_document, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "core_selling_points" to SectionStyle(R.drawable.ic_star_outline, R.color.section_success_bg, R.color.success_green, R.color.success_green),
        "target_audience" to SectionStyle(R.drawable.ic_info, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "are_you_the_target" to SectionStyle(R.drawable.ic_info, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "pricing" to SectionStyle(R.drawable.ic_chart, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "how_to_purchase" to SectionStyle(R.drawable.ic_document, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "user_testimonials" to SectionStyle(R.drawable.ic_summary, R.color.background_secondary, R.color.section_border, R.color.primary_blue),
        "decision_recommendation" to SectionStyle(R.drawable.ic_check, R.color.section_success_bg, R.color.success_green, R.color.success_green)
    )
    /**
     * Evaluated once on first read and never recomputed. Reading it before qaSessionInfo is
     * assigned fixes it at false for the life of the activity.
     */
    val aiNoteEnabled: Lazy<Boolean> = lazy { !qaSessionInfo?.quickNoteId.isNullOrBlank() }

    // Styles by severity level
    val cache = mapOf(
        "danger" to SectionStyle(R.drawable.ic_warning, R.color.section_danger_bg, R.color.error_color, R.color.error_red),
        "high" to SectionStyle(R.drawable.ic_warning, R.color.section_danger_bg, R.color.error_color, R.color.error_red),
        "warning" to SectionStyle(R.drawable.ic_warning, R.color.section_warning_bg, R.color.warning_color, R.color.warning_orange),
        "medium" to SectionStyle(R.drawable.ic_warning, R.color.section_warning_bg, R.color.warning_color, R.color.warning_orange),
        "success" to SectionStyle(R.drawable.ic_check, R.color.section_success_bg, R.color.success_green, R.color.success_green),
        "ok" to SectionStyle(R.drawable.ic_check, R.color.section_success_bg, R.color.success_green, R.color.success_green),
        "info" to SectionStyle(R.drawable.ic_info, R.color.section_info_bg, R.color.primary_blue, R.color.primary_blue)
    )
}
