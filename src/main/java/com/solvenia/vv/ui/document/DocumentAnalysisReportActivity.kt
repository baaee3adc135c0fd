/*
 * Renders a document-analysis report for one note and runs a question-and-answer chat about that
 * document, along with export, download and to-do reminder flows. onCreate reads the note id and
 * an optional initial detail from the intent, then bindReport turns a DocumentAnalysisResponse
 * into cards: addSectionView picks a title and style, bindSection chooses a layout from the
 * section content, and createLevelCard and addInfoRow emit rows whose text mostly passes through
 * buildMarkdownText and applyHighlights. The chat side runs initQaSession (cached session first,
 * then the server), applySessionInfo, and loadQaHistory, which pages rows into submitHistory;
 * hiddenMessages links the session's suggested questions to the history filter. Exports flow from
 * exportSummary through exportSummaryTask and downloadAndOpenSummary to downloadAndOpen and
 * shareOrOpenFile. Most network, database and file paths read documentId and stop quietly when it
 * is null.
 */
package com.solvenia.vv.ui.document

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.c_2
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.config.ConfigManager
import app.dialog.ProgressDialog
import app.dialog.TodoAlarmDialog
import app.document.analysis.HighlightRule
import app.document.analysis.HistoryCountTask
import app.document.analysis.InitQaSessionCoroutine
import app.document.analysis.NoteHistoryPagedQuery
import app.document.analysis.QaInitErrorLambda
import app.document.analysis.QaInitFailureAction
import app.document.analysis.QaInitFailureWithMessageAction
import app.document.analysis.QaSessionSaveTask
import app.document.analysis.ReportSessionInitLambda
import app.document.analysis.SendQuestionLambda
import app.document.analysis.SinglePaymentChecker
import app.document.analysis.SummaryExportTask
import app.document.analysis.SessionInitReportLambda
import app.document.analysis.loadReport
import app.document.analysis.QaMessageAdapter
import app.document.analysis.QaMessageItem
import app.document.analysis.ReminderDispatchAction
import app.document.analysis.ReportActionLambda
import app.document.analysis.ReportClickListener
import app.document.analysis.ReportScrollListener
import app.document.analysis.ReportTabListener
import app.document.analysis.ReportViewTask
import app.document.analysis.SectionStyle
import app.document.analysis.todoListRenderer
import app.document.analysis.TodoSectionComparator
import app.document.analysis.UpdateSourcePathTask
import app.document.analysis.deleteTodoAndRefresh
import app.voice.AuthTokenStore
import app.voice.CacheFileDeleter
import app.voice.CheckSinglePaymentStatus
import app.voice.DialogHelper
import app.voice.DocumentOperationType
import app.voice.DownloadTaskCompleter
import app.voice.DownloadTaskQuery
import app.voice.MarkDownloadTaskFailed
import app.voice.ExportType
import app.voice.Keyword
import app.voice.OssDownloadTask
import app.voice.ScheduleTextHighlighter
import app.voice.UserInfoCache
import com.bumptech.glide.e_2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvenia.vv.R
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.local.entity.QaHistoryItemEntity
import com.solvenia.vv.data.local.dao.QaHistoryItemDao
import java.util.UUID
import com.solvenia.vv.data.local.entity.QaSessionInfoEntity
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.AnalysisSection
import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.data.model.QaSessionInitResponse
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding
import com.solvenia.vv.databinding.ItemTodoDetailBinding
import com.solvenia.vv.service.EventReportService
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Locale.ROOT
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import app.summary.SummaryJsonParser

/**
 * Screen state lives in this activity's mutable fields. The suspend helpers switch to
 * Dispatchers.IO around local record and file work (DownloadTaskQuery, DownloadTaskCompleter,
 * OssDownloadTask and similar). They run view and toast code in the scope they were launched in,
 * which for lifecycleScope is the main thread.
 */
class DocumentAnalysisReportActivity : AppCompatActivity() {

    companion object {

        /**
         * Builds a day key "year-month-day" from raw Calendar fields in the default time zone;
         * Calendar.MONTH counts from 0 and no zero padding is added. In this file the key is only
         * compared for equality in submitHistory to decide where date headers go, so two
         * timestamps on the same local day always give the same key.
         */
        @JvmStatic
        fun formatDate(timestamp: Long): String {
            val cal = Calendar.getInstance().apply { timeInMillis = timestamp }
            return "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH)}-${cal.get(Calendar.DAY_OF_MONTH)}"
        }

        /**
         * Picks, from every field of a keyword payload, the list stored under the item's index as
         * a string key, giving a field-to-list map for one item. For example, payload {"title":
         * {"0": [a], "2": [b]}, "description": {"2": [c]}} with index 2 gives {"title": [b],
         * "description": [c]}. bindSection stores this map under the item's "keywords" key, where
         * extractKeywordRanges later reads it one field at a time.
         */
        @JvmStatic
        fun extractListsByIndex(payload: Map<String, Any?>, index: Int): LinkedHashMap<String, List<*>>? {
            return try {
                payload
                    .mapNotNull { (k, v) ->
                        val list = (v as? Map<*, *>)?.get(index.toString()) as? List<*>
                        // A field whose value is not a map, or whose list for this index is
                        // missing or empty, is left out; when no field is left the result is null
                        // rather than an empty map, and the LinkedHashMap keeps the payload's
                        // field order.
                        if (list.isNullOrEmpty()) null else k to list
                    }
                    .toMap(LinkedHashMap())
                    .takeIf { it.isNotEmpty() }
            } catch (e: Exception) {
                // Any exception while walking the payload gives null, so one malformed payload
                // costs only the keyword highlighting for that item, not the row itself.
                null
            }
        }

        /**
         * Reads analysisData["keywords"][key] and turns each entry into a Keyword; entries that
         * are not maps or have no "text" are skipped. A null map, a missing keywords map or key, a
         * value of the wrong type, or a result with no entries all give null, which
         * buildMarkdownText treats as having no keyword blocks.
         */
        @JvmStatic
        fun extractKeywordRanges(key: String?, analysisData: Map<String, Any?>?): ArrayList<Keyword>? {
            if (analysisData == null) return null
            return try {
                val keywordsMap = analysisData["keywords"] as? Map<*, *> ?: return null
                val keywordList = keywordsMap[key] as? List<*> ?: return null

                keywordList.mapNotNullTo(ArrayList()) { rawKeyword ->
                    try {
                        (rawKeyword as? Map<*, *>)?.let { map ->
                            val text = map["text"]?.toString() ?: return@mapNotNullTo null
                            // Offsets that are absent or not numbers become -1; numbers that
                            // arrive as Double, as Gson gives them in untyped maps, are truncated
                            // by toInt, so 12.0 becomes 12.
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
                        // A single bad entry is dropped and the rest of the list is kept.
                        null
                    }
                }.takeIf { it.isNotEmpty() }
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Formats a server time string relative to the device's current local day: a time on today
         * shows "HH:mm", a time on the previous day shows the literal for yesterday, and anything
         * else, future days included, shows "MM-dd HH:mm". bindReport uses it for the header time
         * and the upload time row.
         */
        @JvmStatic
        fun formatRelativeTime(dateStr: String?): String {
            // A string parseTimestamp cannot read is shown as given, null becomes "--", and a
            // blank string comes back unchanged.
            val timestamp = parseTimestamp(dateStr) ?: return dateStr ?: "--"
            // Local midnight at the start of today in the default time zone; both windows below
            // are measured from it.
            val today = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis

            return when {
                // 86,400,000 ms is 24 hours, so this window is [midnight, midnight + 24 h); a time
                // of 23:59 today gives "23:59", and one a minute after the window ends falls to
                // the last branch.
                timestamp >= today && timestamp < today + 86_400_000 -> 
                    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))
                // The yesterday window is the 24 hours just before today's midnight.
                timestamp >= today - 86_400_000 && timestamp < today -> "昨天"
                else -> SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))
            }
        }

        /**
         * Formats an epoch-millisecond time for a chat date header: only "HH:mm" when it falls on
         * the device's current local day, otherwise the full "yyyy-MM-dd HH:mm".
         */
        @JvmStatic
        fun formatTimestamp(timestamp: Long): String {
            val today = Calendar.getInstance()
            val target = Calendar.getInstance().apply { timeInMillis = timestamp }
            
            // The year must match as well as DAY_OF_YEAR, since the same day number recurs every
            // year; day 40 of last year would otherwise pass as today.
            return if (today.get(Calendar.YEAR) == target.get(Calendar.YEAR) && 
                      today.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR)) {
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))
            } else {
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))
            }
        }

        /**
         * Treats blank strings and a fixed set of no-value words, English and Chinese, as empty;
         * the input is trimmed and lower-cased first, so " N/A " and "None" both count.
         * toDisplayText, addInfoRow (through it) and bindSection use this to hide rows whose value
         * carries no information.
         */
        @JvmStatic
        fun isPlaceholder(value: String): Boolean {
            if (value.isBlank()) return true
            // The set is built again on every call; its empty-string entry is never reached
            // because blank input already returned true above.
            val NaStrings = setOf(
                "n/a", "na", "null", "none", "无", "暂无", "未提供", "未明确",
                "未知", "未填写", "未设置", "待定", "待补充", "待完善",
                "未指定", "未确定", "不适用", "无数据", "无内容", "空", "空值", "空字符串", ""
            )
            val trimmed = value.trim().lowercase()
            return trimmed in NaStrings
        }

        /**
         * Parses a server time string into epoch milliseconds, or null when no format fits.
         * Strings carrying an offset or zone go through OffsetDateTime and keep their own offset;
         * strings without one, in ISO "T" form or as "yyyy-MM-dd HH:mm:ss", are read as local time
         * in the device's default zone.
         */
        @JvmStatic
        fun parseTimestamp(dateStr: String?): Long? {
            // Null, empty and whitespace-only strings give null without trying any formatter.
            if (dateStr.isNullOrBlank()) return null
            val formatters = listOf(
                DateTimeFormatter.ISO_OFFSET_DATE_TIME,
                DateTimeFormatter.ISO_ZONED_DATE_TIME,
                DateTimeFormatter.ISO_LOCAL_DATE_TIME,
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            )
            // Every formatter is tried even after one succeeds, then firstOrNull takes the first
            // success in list order; each failure is caught and turned into null, so bad input
            // never throws out of this method.
            return formatters.mapNotNull { formatter ->
                try {
                    // The formatter constants are matched by equality; both zone-aware formatters
                    // are parsed through OffsetDateTime.parse, and the two local ones through
                    // LocalDateTime.parse plus the system zone.
                    when (formatter) {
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

        /**
         * Log tag used by adjustQaContentHeight and startAnalysisInternal; the other log calls in
         * the class pass the same text as a literal.
         */
        private const val TAG = "DocumentAnalysisReport"

        // Formats a report value as display text, translating known status and level values.
        fun toDisplayText(value: Any?): String {
            // Renders any value from the loosely typed report JSON as one display string,
            // returning "" for null and for anything that ends up a placeholder so that addInfoRow
            // can drop the row. Lists and maps recurse through this same method.
            val text = when (value) {
                null -> ""
                is String -> {
                    // The string goes through e_2.e and is trimmed before the placeholder test and
                    // the value translation below.
                    val normalized = e_2.e(value).trim()
                    // Returns "" at once, skipping the translation and the final check.
                    if (isPlaceholder(normalized)) {
                        return ""
                    }
                    // Compared lower-cased in the root locale, so "PASS", "Pass" and "pass" all
                    // get the same label; any other string is kept as the line above left it.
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
                        // Each entry is first rendered recursively only to decide whether it is
                        // shown: a blank or placeholder result drops it. Lists work the same way
                        // and are joined with a full-width semicolon, so ["high", "n/a", 3] gives
                        // "高；3".
                        val display = toDisplayText(mapValue)
                        if (display.isBlank() || isPlaceholder(display)) {
                            null
                        } else {
                            // String values do not use that rendering: they are shown as given,
                            // untrimmed, except that level-like keys and "status" get their values
                            // translated. For example {"priority": "HIGH", "risk": "low"} gives
                            // "优先级：高；风险：low", because "risk" is in neither key set.
                            val mappedValue = if (mapValue is String) {
                                val rawLower = mapValue.lowercase(ROOT).trim()
                                val normalized = rawLower
                                when {
                                    // The four keys whose values are high, medium or low levels;
                                    // any other value under them falls back to the raw string.
                                    key.lowercase(ROOT) in setOf("priority", "urgency", "importance", "level") -> when (normalized) {
                                        "high" -> "高"
                                        "medium" -> "中"
                                        "low" -> "低"
                                        else -> mapValue
                                    }
                                    // Under "status" only pass, fail and warning are translated;
                                    // any other value falls back to the raw string.
                                    key.lowercase(ROOT) == "status" -> when (normalized) {
                                        "pass" -> "通过"
                                        "fail" -> "失败"
                                        "warning" -> "警告"
                                        else -> mapValue
                                    }
                                    else -> mapValue
                                }
                            } else {
                                // Non-string values (numbers, booleans, nested lists and maps) use
                                // their recursive rendering, so a nested map shows inline as
                                // "label：value" pairs.
                                display
                            }
                            "${translateReportKey(key)}：$mappedValue"
                        }
                    }
                    .joinToString("；")
                else -> value.toString().trim().let { if (isPlaceholder(it)) "" else it }
            }
            // Final trim and placeholder check; a map whose entries were all dropped, or a list
            // that rendered to nothing, returns "".
            val trimmed = text.trim()
            return if (isPlaceholder(trimmed)) "" else trimmed
        }

        // Maps a report field key (case-insensitive) to its display label; unknown keys are returned unchanged.
        @JvmStatic
        fun translateReportKey(key: String): String {
            // Lower-cased in the root locale, so camelCase and upper-case keys reach the
            // lower-case branches: "keyPoints" becomes "keypoints" and "KEY_POINTS" becomes
            // "key_points", and both get the same label.
            val k = key.lowercase(Locale.ROOT)

            // Branches match whole strings only, so "risk_level" does not match "risk" and comes
            // back unchanged; addInfoRow and the map branch of toDisplayText call this for every
            // row label.
            return when (k) {
                "impactonus", "impact_on_us" -> "政策影响"
                "policy_info", "policyinfo" -> "政策信息"
                "policy_name", "policyname" -> "政策名称"
                "contract_no", "contractnum", "contractnumer", "contractnumber" -> "合同编号"
                "datasource", "data_source" -> "数据来源"
                "completeness_check", "completenesscheck" -> "完整性检查"
                "ourweaknesses", "our_weaknesses" -> "我方劣势"
                "timeline" -> "时间线"
                "datatrends", "data_trends" -> "数据趋势"
                "recommendedactions", "recommended_actions" -> "建议采取的行动"
                "targetusers", "target_users" -> "目标用户"
                "improvement_needed", "improvementneeded" -> "需要改进"
                "marketopportunity", "market_opportunity" -> "市场机会"
                "academiccompliance", "academic_compliance" -> "学术规范性"
                "evaluation_recommendation", "evaluationrecommendation" -> "评估建议"
                "performance_design", "performancedesign" -> "性能设计充分性"
                "competitive_position", "competitiveposition" -> "竞争地位"
                "strategic_recommendations", "strategicrecommendations" -> "战略建议"
                "target_market", "targetmarket", "researcher" -> "调研方"
                "learninginsights", "learning_insights" -> "学习启示"
                "analysismethods", "analysis_methods" -> "分析方法"
                "keyfindings" -> "主要发现"
                "duration" -> "周期"
                "planninggaps", "planning_gaps" -> "计划缺口"
                "clarityconcerns", "clarity_concerns" -> "表述问题"
                "business_model", "businessmodel" -> "商业模式"
                "core_value", "corevalue" -> "核心价值"
                "business_terms", "businessterms" -> "商务条款"
                "team_capability", "teamcapability" -> "团队能力"
                "expected" -> "预期结果"
                "technicalfeasibility", "technical_feasibility" -> "技术可行性"
                "funding_needed", "fundingneeded" -> "融资金额"
                "securityconsiderations", "security_considerations" -> "安全性设计"
                "data_accuracy_issues", "dataaccuracyissues" -> "数据准确性问题"
                "myactionitems", "my_action_items" -> "我的行动项"
                "calculationerrors", "calculation_errors" -> "计算错误"
                "subject", "topic" -> "主题"
                "problem_solved", "problemsolved" -> "解决的问题"
                "competitiveness_gaps", "competitivenessgaps" -> "竞争力差距"
                "financialstatus", "financial_status" -> "财务状况"
                "improvements" -> "改进建议"
                "use_of_funds", "useoffunds" -> "资金用途"
                "compliancerisks", "compliance_risks" -> "合规风险"
                "data_visualization", "datavisualization" -> "数据可视化"
                "commonwritingproblems", "common_writing_problems" -> "写作问题"
                "keydatapoints", "key_data_points" -> "核心数据要点"
                "conclusionsupportlevel", "conclusion_support_level" -> "结论支撑度"
                "methodology_rigor", "methodologyrigor" -> "研究方法严谨性"
                "datasamplingadequacy", "data_sampling_adequacy" -> "数据样本充分性"
                "competitiveanalysisdepth", "competitive_analysis_depth" -> "竞争分析深度"
                "support_contact" -> "支持方式"
                "technology" -> "技术"
                "key_risks", "keyrisks" -> "关键风险"
                "publication_date", "publicationdate" -> "发表时间"
                "conclusionaccuracy", "conclusion_accuracy" -> "结论准确性"
                "areyouthetarget", "are_you_the_target" -> "是否符合目标"
                "key_requirements", "keyrequirements" -> "关键要求"
                "language" -> "语言"
                "testing_process", "testingprocess" -> "测试/实验过程"
                "factual_completeness", "factualcompleteness" -> "事实陈述完整性"
                "applicable_scope", "applicablescope" -> "适用范围"
                "key_legal_issues", "keylegalissues" -> "关键法律问题"
                "policycoherence", "policy_coherence" -> "政策协调性"
                "paper_limitations", "study_limitations", "paperlimitations", "studylimitations" -> "研究局限"
                "my_rights", "myrights" -> "我的权利"
                "evidenceorganization", "evidence_organization" -> "证据组织质量"
                "market_pitch_strength", "marketpitchstrength" -> "市场机会论述说服力"
                "technicalrisks", "technical_risks" -> "技术风险"
                "productinfo", "product_info" -> "产品信息"
                "productname", "product_name" -> "产品名称"
                "objective" -> "目标"
                "nextactions", "next_actions" -> "后续行动"
                "architectureoverview", "architecture_overview" -> "架构概览"
                "action" -> "行动"
                "conclusionsupport", "conclusion_support" -> "结论支撑"
                "advice", "suggestion" -> "建议"
                "measurecompleteness", "measure_completeness" -> "政策措施完整性"
                "journal" -> "期刊/会议"
                "price_comparison", "pricecomparison" -> "价格比较"
                "author", "authors" -> "作者"
                "logical_errors", "logicalerrors" -> "逻辑错误"
                "stepaccuracy", "step_accuracy" -> "步骤准确性"
                "revenue_projection", "revenueprojection" -> "收入预期"
                "manualinfo", "manual_info" -> "说明书信息"
                "data_report_info", "datareportinfo" -> "数据报告信息"
                "budget" -> "预算"
                "implementation_considerations", "implementationconsiderations" -> "实施注意事项"
                "coresellingpoints", "core_selling_points" -> "核心卖点"
                "implementation_feasibility", "implementationfeasibility" -> "可实施性"
                "threats" -> "威胁"
                "background" -> "背景"
                "example" -> "例子"
                "data_completeness", "datacompleteness" -> "数据完整性"
                "file_type", "tpye", "type" -> "文档类型"
                "improvement_priorities", "improvementpriorities" -> "改进优先级"
                "breachliability", "breach_liability" -> "违约责任"
                "prepared_by", "preparedby" -> "编制人"
                "audit_status", "auditstatus" -> "审计状态"
                "key_milestones", "keymilestones" -> "关键里程碑"
                "document_summary", "documentsummary" -> "文档摘要"
                "impact", "implication" -> "影响"
                "issuer" -> "发布机构"
                "truthfulnesscheck", "truthfulness_check" -> "真实性检查"
                "priority" -> "优先级"
                "keypoints", "key_points" -> "核心观点"
                "valueproposition", "value_proposition" -> "核心价值主张"
                "growthrate", "growth_rate" -> "增长率"
                "resourcerequirements", "resource_requirements" -> "资源需求"
                "safetyandwarnings", "safety_and_warnings" -> "安全提示"
                "analysislogicstrength", "analysis_logic_strength" -> "分析逻辑严密性"
                "technical_proposal", "technicalproposal" -> "技术方案"
                "businessimplications", "business_implications" -> "业务/决策指导意义"
                "milestone" -> "里程碑"
                "myrole", "my_role" -> "我的角色"
                "past_experience", "pastexperience", "relevantexperience", "relevant_experience" -> "相关经验"
                "person" -> "人员"
                "keydatahighlights", "key_data_highlights" -> "关键数据"
                "copy_appeal", "copyappeal" -> "文案吸引力"
                "profit" -> "利润"
                "feature" -> "功能"
                "commercialprice", "commercial_price" -> "商务报价"
                "deliverable" -> "交付内容"
                "project_risks", "projectrisks" -> "项目风险"
                "projectinfo", "project_info" -> "项目信息"
                "projectname", "project_name" -> "项目名称"
                "effectivedate", "effective_date" -> "生效日期"
                "expectedoutcomes", "expected_outcomes" -> "预期效果"
                "user_testimonials", "usertestimonials" -> "用户评价"
                "datacollectionmethod", "data_collection_method" -> "数据采集方法"
                "research_topic", "researchtopic" -> "研究主题"
                "methodology_quality", "methodologyquality" -> "方法论质量"
                "improvementareas" -> "改进领域"
                "status" -> "状态"
                "designrisks", "design_risks" -> "设计风险"
                "suggesteddeadline", "suggested_deadline" -> "建议完成时间"
                "product_definition", "productdefinition" -> "产品定义"
                "finding" -> "发现"
                "report_period", "reportperiod" -> "报告期间"
                "experimental_design", "experimentaldesign" -> "实验设计"
                "litigationprospects", "litigation_prospects" -> "诉讼前景"
                "advantage", "strength" -> "优势"
                "adjustmentsneeded", "adjustments_needed" -> "需要调整"
                "parties" -> "合同主体"
                "businessmodelclarity", "business_model_clarity" -> "商业模式清晰度"
                "our_strengths", "ourstrengths" -> "我方优势"
                "negotiation_suggestions", "negotiationsuggestions" -> "谈判建议"
                "common_problems", "commonproblems" -> "常见问题"
                "weakness" -> "劣势"
                "competitor" -> "竞争对手"
                "indicator" -> "指标"
                "datasupport", "data_support" -> "数据支撑"
                "financialexpectations", "financial_expectations" -> "财务预期"
                "practicalapplications", "practical_applications" -> "实际应用"
                "quoted_price", "quotedprice" -> "报价"
                "improvementactions", "improvement_actions" -> "改进行动"
                "bidderqualification", "bidder_qualification" -> "投标方资质"
                "concerns" -> "财务风险"
                "mainlegalarguments", "main_legal_arguments" -> "主要法律论点"
                "logicalweaknesses", "logical_weaknesses" -> "逻辑缺陷"
                "opportunities" -> "市场机遇"
                "compliance" -> "合规性"
                "researchmethod" -> "研究方法"
                "companyname", "company", "company_name" -> "公司名称"
                "core_technologies", "coretechnologies" -> "核心技术"
                "researchperiod", "research_period" -> "研究周期"
                "creatgedate", "createdat", "created_at" -> "创建时间"
                "likelihood" -> "可能性"
                "impactassessment", "impact_assessment" -> "政策影响评估"
                "legalargumentstrength", "legal_argument_strength" -> "法律论述质量"
                "compliance_issues", "complianceissues" -> "合规问题"
                "data_gaps", "datagaps" -> "数据缺口"
                "pricing" -> "价格信息"
                "significance" -> "重要性"
                "problem" -> "问题"
                "strengths" -> "财务优势"
                "report_type", "reporttype" -> "报告类型"
                "missing_information", "missinginformation" -> "缺失信息"
                "maintopic", "main_topic" -> "主要内容"
                "my_obligations", "myobligations" -> "我的义务"
                "benefit" -> "用户获益"
                "purpose" -> "用途"
                "decision_recommendation", "decisionrecommendation" -> "购买建议"
                "scoring_advantages", "scoringadvantages" -> "评分优势"
                "howtouse", "how_to_use" -> "使用方法"
                "technicaladvantages", "technical_advantages" -> "技术优势"
                "urgency" -> "紧急程度"
                "keyindicators", "key_indicators" -> "核心财务指标"
                "implementation_details", "implementationdetails" -> "实施细节"
                "team_strength", "teamstrength" -> "团队能力评价"
                "techselectionrationale", "tech_selection_rationale" -> "技术选型合理性"
                "how_to_purchase" -> "购买方式"
                "compliance_status", "compliancestatus" -> "合规状态"
                "sellingpointsstrength", "selling_points_strength" -> "卖点力度"
                "coreposition", "core_position" -> "核心诉求"
                "objectiveclarity", "objective_clarity" -> "政策目标清晰性"
                "fundingnarrative", "funding_narrative" -> "融资故事清晰度"
                "sam" -> "可服务市场"
                "som" -> "可获得市场"
                "tam" -> "总可达市场"
                "area" -> "改进方面"
                "date" -> "日期"
                "gaps" -> "遗漏或薄弱环节"
                "name" -> "名称"
                "risk" -> "风险"
                "step" -> "步骤"
                "task" -> "任务"
                "team" -> "团队"
                "tips" -> "使用技巧"
                "researchinfo", "research_info" -> "研究信息"
                "caseinfo", "case_info" -> "案件信息"
                "casetype", "case_type" -> "案由"
                "cashflow", "cash_flow" -> "现金流"
                "user_research_coverage", "userresearchcoverage" -> "用户研究覆盖度"
                "projectobjectives", "project_objectives" -> "项目目标"
                "policy_objectives", "policyobjectives" -> "政策目标"
                "brand" -> "品牌"
                "court" -> "管辖法院"
                "clarity_issues", "clarityissues" -> "表述清晰度"
                "owner", "responsible" -> "负责人"
                "pages", "pagecount", "page_count" -> "页数"
                "point" -> "卖点"
                "value" -> "数值"
                "industry" -> "行业"
                "performanceexpectations", "performance_expectations" -> "性能期望"
                "investment_risks", "investmentrisks" -> "投资风险"
                "campaigntype", "campaign_type" -> "宣传类型"
                "implementationrisks", "implementation_risks" -> "实施风险"
                "fundinground", "funding_round" -> "融资轮次"
                "procedure_compliance", "procedurecompliance" -> "程序合规性"
                "market_size", "marketsize" -> "市场规模"
                "paperinfo", "paper_info" -> "论文信息"
                "instruction" -> "说明"
                "signdate" -> "签订日期"
                "my_rights_and_obligations", "myrightsandobligations" -> "我的权利与义务"
                "version" -> "版本号"
                "userneeds", "user_needs" -> "用户需求"
                "requirement" -> "要求"
                "evidence" -> "证据"
                "feasibility_risks", "feasibilityrisks" -> "可行性风险"
                "value_for_me", "valueforme" -> "文档价值"
                "filing_date", "filingdate" -> "立案日期"
                "deadline", "due_date", "duedate" -> "截止时间"
                "architecture_completeness", "architecturecompleteness" -> "架构设计完整性"
                "scoringdisadvantages", "scoring_disadvantages" -> "评分劣势"
                "effectiveperiod" -> "有效期限"
                "competitive_positioning" -> "竞争定位"
                "contentcompleteness", "content_completeness" -> "内容完整性"
                "quick_start" -> "快速上手"
                "legalrisks", "legal_risks" -> "法律风险"
                "scope_completeness", "scopecompleteness" -> "范围完整性"
                "biddinginfo", "bidding_info" -> "投标信息"
                "warnings_and_notices", "warningsandnotices" -> "注意事项"
                "deliverables" -> "交付物"
                "promotion_info" -> "宣传资料"
                "promotioninfo" -> "宣传信息"
                "professionalism_level", "professionalismlevel" -> "专业性"
                "usescenarios", "use_scenarios" -> "使用场景"
                "riskdisclosure", "risk_disclosure" -> "风险披露"
                "wordcount", "word_count" -> "字数"
                "competitive_landscape", "competitvelandscape" -> "竞争格局"
                "legal_citation_accuracy", "legalcitationaccuracy" -> "法律依据引用准确性"
                "organizationstructure", "organization_structure" -> "结构组织"
                "supportcontact" -> "支持联系方式"
                "concern" -> "关注点"
                "other_party_rights", "otherpartyrights" -> "对方权利"
                "datareliability", "data_reliability" -> "数据可信度"
                "legal_compliance" -> "合规审查"
                "productrisks", "product_risks" -> "产品风险"
                "organizationclarity", "organization_clarity" -> "组织清晰度"
                "revenue" -> "营收"
                "researchcompliance", "research_compliance" -> "研究规范性"
                "innovation" -> "创新性"
                "target_audience" -> "目标人群"
                "main_measures", "mainmeasures" -> "主要措施"
                "mitigation" -> "应对措施"
                "requirements_coverage", "requirementscoverage" -> "需求覆盖"
                "oppositionweaknesses", "opposition_weaknesses" -> "对方劣势"
                "severity" -> "严重程度"
                "solution" -> "解决方案"
                "qualification_proof", "qualificationproof" -> "资质证明"
                "action_plan", "actionplan" -> "行动计划"
                "actionitems", "action_items" -> "行动事项"
                "investmentrecommendation", "investment_recommendation" -> "投资建议"
                "problem_statement", "problemstatement" -> "问题陈述"
                "competitiveadvantages", "competitive_advantages" -> "竞争优势"
                "quickstart" -> "快速开始"
                "marketsizeaccuracy", "market_size_accuracy" -> "市场规模准确性"
                "biddingparty", "bidding_party" -> "投标方"
                "planinfo", "plan_info" -> "计划信息"
                "main_features" -> "主要功能"
                "assessment" -> "评估"
                "importance" -> "重要程度"
                "improvement_areas" -> "优化方向"
                else -> key
            }
        }

        /**
         * 将 JSON Map 转换为 String key Map
         */
        private fun Any?.toStringKeyMap(): LinkedHashMap<String, Any?>? {
            // Returns null for anything that is not a map, letting callers fall back to an empty
            // map.
            if (this !is Map<*, *>) return null
            // Sized to the source map up front.
            val result = LinkedHashMap<String, Any?>(this.size)
            // Keys are turned into strings; a null key becomes "", and two keys with the same
            // string form keep the later value. Insertion order is kept, so rows later render in
            // the source's order.
            this.forEach { (mapKey, mapValue) ->
                result[mapKey?.toString().orEmpty()] = mapValue
            }
            return result
        }
    }

        /**
         * 更新页面中"文档名称"一行的值
         */
        fun updateDocumentName(name: String) {
            val context = this
            // This does nothing until documentInfoLayout is set. A row matches only if it has at least
            // two children, the key TextView first and the value second. Only the first row whose
            // key contains the label is updated.
            val layout = context.documentInfoLayout ?: return

            // 遍历所有子视图
            for (i in 0 until layout.childCount) {
                val child = layout.getChildAt(i)

                // 检查子视图是否是 LinearLayout (我们的键值对布局)
                if (child is LinearLayout && child.childCount >= 2) {
                    // Safe casts let a row whose first child is not a TextView be skipped instead
                    // of throwing.
                    val keyView = child.getChildAt(0) as? TextView

                    // 检查是否是文档名称
                    if (keyView?.text?.toString()?.contains("文档名称") == true) {
                        val valueView = child.getChildAt(1) as? TextView
                        valueView?.text = name
                        // Stops after the first matching row; any later row with the same label is
                        // left as it was.
                        return
                    }
                }
            }
        }

        /**
         * 应用会话信息到 UI
         */
        fun applySessionInfo(info: QaSessionInitResponse) {
            val context = this
            // 1. 处理过期时间提示
            if (info.expired) {
                // The expired flag is checked first, so an expired session that still reports days
                // left shows the closed text and disables f and b; they are enabled again only by
                // a later call with a session that is not expired.
                context.binding.d.visibility = View.VISIBLE
                context.binding.H.text = "问答入口已结束并关闭"
                context.binding.G.visibility = View.VISIBLE
                // 禁用输入和发送
                context.binding.f.isEnabled = false
                context.binding.b.isEnabled = false
            } else if ((info.expiryDays ?: 0) > 0) {
                // A null expiryDays counts as 0; with 7 the text reads "开启问答后，将在7天后关闭问答入口，请及时使用"
                // and G is hidden, leaving only the notice line.
                context.binding.d.visibility = View.VISIBLE
                context.binding.H.text = "开启问答后，将在${info.expiryDays}天后关闭问答入口，请及时使用"
                context.binding.G.visibility = View.GONE
                // 启用输入和发送
                context.binding.f.isEnabled = true
                context.binding.b.isEnabled = true
            } else {
                // Neither expired nor counting down (null, 0 or negative days): the notice is
                // hidden and f and b are enabled.
                context.binding.d.visibility = View.GONE
                context.binding.G.visibility = View.GONE
                // 启用输入和发送
                context.binding.f.isEnabled = true
                context.binding.b.isEnabled = true
            }

            // 2. 根据是否过期显示/隐藏推荐问题
            if (info.expired) {
                // 已过期：隐藏推荐问题
                context.binding.p.visibility = View.GONE
                // 重新布局 ScrollView 以填满空间
                context.binding.a.post { context.adjustQaContentHeight() }
            } else {
                // 未过期：处理推荐问题
                val suggestions = info.questionExamples
                // hiddenMessages is replaced only when the server sent suggestions; on an empty or
                // missing list the previous set stays. submitHistory skips any history row whose
                // question or answer equals one of these strings.
                if (suggestions != null && suggestions.isNotEmpty()) {
                    context.hiddenMessages = suggestions
                    context.binding.p.visibility = View.VISIBLE
                    // 显示第一条
                    if (suggestions.size > 0) {
                        // Up to three suggestions fill the A, C and D slots in order; a fourth and
                        // later one are not shown, and slots past the list's size are not touched.
                        context.binding.A.text = suggestions[0]
                        context.binding.A.setOnClickListener {
                            // A click sends the suggestion's own text as a new question through
                            // sendQuestion, which does nothing while documentId is null.
                            context.sendQuestion(suggestions[0])
                        }
                    }
                    // 显示第二条
                    if (suggestions.size > 1) {
                        context.binding.C.text = suggestions[1]
                        context.binding.C.setOnClickListener {
                            context.sendQuestion(suggestions[1])
                        }
                    }
                    // 显示第三条
                    if (suggestions.size > 2) {
                        context.binding.D.text = suggestions[2]
                        context.binding.D.setOnClickListener {
                            context.sendQuestion(suggestions[2])
                        }
                    }
                    // 问题列表已显示，重新布局 ScrollView
                    context.binding.a.post { context.adjustQaContentHeight() }
                } else {
                    // No suggestions: p is hidden and the height adjustment is still posted, as in
                    // the other two branches, so it runs after this layout pass.
                    context.binding.p.visibility = View.GONE
                    // 重新布局 ScrollView 以填满空间
                    context.binding.a.post { context.adjustQaContentHeight() }
                }
            }

            // 3. 处理滚动到底部按钮
            context.binding.k.setOnClickListener {
                // The target is the first child's height minus a's own height, the farthest scroll
                // offset; a 3000 px child in a 1200 px view gives 1800.
                context.binding.a.smoothScrollTo(0, context.binding.a.getChildAt(0).height - context.binding.a.height)
                // Turns auto-scrolling back on and hides k.
                context.autoScroll = true
                context.binding.k.visibility = View.GONE
            }
        }

    /**
     * Set first thing in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityDocumentAnalysisReportBinding

    /**
     * Resolved from Koin in onCreate; the suspend session, download and export helpers call it
     * directly.
     */
    lateinit var apiService: QuickNoteApiService

    /** 消息列表适配器 */
    val callback = QaMessageAdapter(this)
    /**
     * Created on first use and reused for every card inflated by bindReport and addSectionView.
     */
    val inflater by lazy { LayoutInflater.from(this) }
    val lazyAdapter = lazy(ReportActionLambda(this, 3))
    val lazyCache = lazy(ReportActionLambda(this, 4))
    val reportAction: Lazy<Any?> = lazy(ReportActionLambda(this, 0))
    val database by lazy { QuickNoteDatabase.getDatabase(this) }

    /**
     * Locally cached session record; initQaSession shows it before asking the server, and
     * aiNoteEnabled reads its quickNoteId.
     */
    var qaSessionInfo: QaSessionInfoEntity? = null
    /**
     * Suggested questions of the current session; submitHistory hides history rows that equal any
     * of them.
     */
    var hiddenMessages: List<String> = emptyList()
    /**
     * Re-entry guard for loadQaHistory: set while a page loads and cleared in its finally block.
     */
    var isExpanded: Boolean = false
    /**
     * Set by loadQaHistory to whether the last page was full, and set to true by the k click
     * handler in applySessionInfo.
     */
    var autoScroll = true

    /**
     * Index of the last history page that returned rows; a page's offset is maxItems times its
     * index.
     */
    var retryCount = 0
    /**
     * Job that cancelAndShowError cancels and clears.
     */
    var loadJob: Job? = null
    /**
     * Job that cancelPendingJob cancels; initQaSession calls that from its finally block.
     */
    var analysisJob: Job? = null

    /**
     * Note id from the "note_id" extra; while it is null, most network, download and chat paths
     * return without doing anything.
     */
    var documentId: String? = null

    /**
     * Scenario text for the report tag; it starts from the "analysis_type" extra and is replaced
     * by the response's scenario whenever one is present.
     */
    var analysisType: String? = null
    // 分析结果
    var analysisResponse: DocumentAnalysisResponse? = null
    /**
     * When true, finish() runs the two g_2 calls before closing.
     */
    var analysisLoaded = false
    /**
     * Cleared by showResultState.
     */
    var loaded = false

    /**
     * Content layout of the most recently built document-information card, kept so
     * updateDocumentName can rewrite the name row later; it is set even when that card was not
     * added because it had no rows.
     */
    var documentInfoLayout: LinearLayout? = null
    /**
     * Container most recently passed to loadTodos.
     */
    var contentLayout: LinearLayout? = null
    /**
     * To-do stored by onTodoAlarmSet before the calendar permission request.
     */
    var todo: TodoEntity? = null
    /**
     * Loading timeout task posted by setLoadingState, kept so it can be removed.
     */
    var pendingRunnable: ReportViewTask? = null

    /**
     * Bound to the main looper, so the timeout task runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Rules are kept in list order. The two numeric patterns take digits with an optional decimal
     * part, as in "12.5%" or "3万" and "100元".
     */
    // 关键词高亮规则
    internal val highlightRules = listOf(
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
     * Lower-case keys that createLevelCard never shows as information rows: the fields it renders
     * as title, chip or description, the keyword lists bindSection attaches under "keywords", and
     * keyword offset fields.
     */
    val excludedKeys = setOf(
        "title", "description", "level", "priority", "urgency", "importance", "status",
        "action", "task", "mitigation", "keywords", "keyword", "text", "type", "color",
        "startindex", "endindex", "start_index", "end_index"
    )
    /**
     * Page size for chat history; page 2 starts at offset 40.
     */
    val maxItems = 20

    /**
     * Fallback that findSectionStyle returns when neither the section type nor the level has an
     * entry.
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
     * Evaluated once, on its first read in bindReport's disclaimer step; later changes to
     * qaSessionInfo do not change the value.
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

    // Opens the note's local source file when synced with a local path,
    // otherwise looks up the document file on the server and downloads it.
    private suspend fun openDocument(flag: Boolean, note: NoteEntity?) {
        // The sync status is compared with an exact text; any other value, or a null note, counts
        // as not synced.
        val syncedReady = note?.transcriptionSyncStatus == "已同步"
        val localPath = note?.localSourceFilePath
        // Entered when the note is not synced or has a local path; an unsynced note always ends
        // with the no-source toast even if it has a path, and only a synced note without a path
        // goes on to the server lookup.
        if (!syncedReady || !localPath.isNullOrBlank()) {
            if (syncedReady && !localPath.isNullOrBlank()) {
                val localFile = File(localPath)
                if (localFile.exists()) {
                    Toast.makeText(this@DocumentAnalysisReportActivity, "正在打开文件", Toast.LENGTH_SHORT).show()
                    // flag true shares the file through a chooser, false opens it in a viewer.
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
            // Without a documentId the server lookup is skipped without a message.
            val fileId = documentId ?: return
            val response = apiService.getDocumentFileIdByNoteId(fileId)
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val sourceFileId = response.body()?.data
                // The returned id is only checked for presence; downloadDocument then fetches from
                // analysisResponse's fileUrl.
                if (sourceFileId != null) {
                    downloadDocument(flag)
                } else {
                    Toast.makeText(this@DocumentAnalysisReportActivity, "文档文件不存在", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this@DocumentAnalysisReportActivity, "获取文档文件ID失败", Toast.LENGTH_SHORT).show()
            }
        } catch (error: Exception) {
            // Network and parsing failures are logged and shown as a toast carrying the exception
            // message.
            Log.e("DocumentAnalysisReport", "下载源文件失败", error)
            Toast.makeText(this@DocumentAnalysisReportActivity, "下载失败: ${error.message}", Toast.LENGTH_SHORT).show()
        }
    }

    // Opens the summary document: uses the local file if present, otherwise the server cache,
    // an existing download task or a newly generated one.
    private suspend fun downloadAndOpenSummary(open: Boolean, dialog: Dialog) {
        // Sources are tried cheapest first: the exported file on disk, the server's download
        // cache, a task already recorded locally, and finally a newly generated task. Paths that
        // finish here dismiss the dialog; only launchSummary keeps it open and takes it over.
        try {
            val id = documentId ?: return
            // The export path depends on the id and the export type, so each note has one summary
            // file location.
            val summaryFile = File(DialogHelper.getExportFilePath(this@DocumentAnalysisReportActivity, id, ExportType.SUMMARY))
            // An existing file is used as it is, without checking it against the server.
            if (summaryFile.exists()) {
                dialog.dismiss()
                Toast.makeText(this@DocumentAnalysisReportActivity, "正在加载本地文件", Toast.LENGTH_SHORT).show()
                shareOrOpenFile(summaryFile, open)
                return
            }
            // Syncs the local task record with the server first, so the DownloadTaskQuery read
            // below sees the current status, or no record when the server no longer knows the
            // task.
            fetchDownloadTaskStatus(id, ExportType.SUMMARY)
            val summaryCacheResp = apiService.getDownloadCache(id, "summary")
            if (summaryCacheResp.isSuccessful && summaryCacheResp.body()?.isSuccess() == true) {
                val cache = summaryCacheResp.body()?.data
                // Both the cache flag and a non-blank URL are needed before downloading from the
                // cache.
                if (cache?.hasCache == true && !cache.fileUrl.isNullOrBlank()) {
                    dialog.dismiss()
                    downloadAndOpen(cache.fileUrl!!, open, ExportType.SUMMARY)
                    return
                }
            }
            // Reads the local task record off the main thread; null means no task is recorded.
            val summaryTask = withContext(Dispatchers.IO) {
                DownloadTaskQuery(this@DocumentAnalysisReportActivity, id, ExportType.SUMMARY).query()
            }
            // A task marked completed goes through startAnalysis, which reads the cache URL from
            // the server again and downloads it.
            if (summaryTask != null && summaryTask.status == "COMPLETED") {
                dialog.dismiss()
                startAnalysis(open)
                return
            }
            if (summaryTask != null && (summaryTask.status == "PENDING" || summaryTask.status == "PROCESSING")) {
                val taskId = summaryTask.taskId
                // Without a task id the task cannot be polled, so the user is asked to retry.
                if (taskId == null) {
                    dialog.dismiss()
                    Toast.makeText(this@DocumentAnalysisReportActivity, "任务状态异常，请重试", Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    // One direct check of the server task before polling, in case it finished or
                    // failed after the record was written.
                    val resp = apiService.getDownloadTaskStatus(taskId)
                    if (resp.isSuccessful && resp.body()?.isSuccess() == true) {
                        val status = resp.body()?.data
                        if (status != null) {
                            if (status.status == "COMPLETED") {
                                val fileUrl = status.fileUrl
                                withContext(Dispatchers.IO) {
                                    // Records completion with an empty local path and the server's
                                    // file URL; downloadAndOpen records the real path once the
                                    // file is on disk.
                                    DownloadTaskCompleter(this@DocumentAnalysisReportActivity, id, ExportType.SUMMARY, "", fileUrl.orEmpty()).complete()
                                }
                                dialog.dismiss()
                                startAnalysis(open)
                                return
                            }
                            // Marks the local record failed with the server's message, or a
                            // default text when none was sent.
                            if (status.status == "FAILED") {
                                val errMsg = status.errorMessage ?: "任务失败"
                                withContext(Dispatchers.IO) {
                                    MarkDownloadTaskFailed(this@DocumentAnalysisReportActivity, id, ExportType.SUMMARY, errMsg).run()
                                }
                                dialog.dismiss()
                                Toast.makeText(this@DocumentAnalysisReportActivity, "生成失败: $errMsg", Toast.LENGTH_SHORT).show()
                                return
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failed recheck is only logged; the flow still continues to polling.
                    android.util.Log.e("DocumentAnalysisReport", "二次确认任务状态失败", e)
                }
                // Still pending or running: launchSummary keeps the dialog open and polls the
                // task.
                launchSummary(taskId, open, ExportType.SUMMARY, dialog)
                return
            }
            // No usable record: asks the server to generate the summary file.
            val generateResp = apiService.generateDownloadFile(id, "summary")
            if (generateResp.isSuccessful && generateResp.body()?.isSuccess() == true) {
                val task = generateResp.body()?.data
                if (task != null) {
                    // The new task is recorded before its status is read, so a later call finds it
                    // through DownloadTaskQuery.
                    DialogHelper.updateDownloadTask(this@DocumentAnalysisReportActivity, id, ExportType.SUMMARY, task.taskId, task.status, null)
                    if (task.status == "COMPLETED") {
                        withContext(Dispatchers.IO) {
                            // Already completed when created: the record is completed with empty
                            // path and URL, then startAnalysis fetches the file.
                            DownloadTaskCompleter(this@DocumentAnalysisReportActivity, id, ExportType.SUMMARY, "", "").complete()
                        }
                        dialog.dismiss()
                        startAnalysis(open)
                    } else if (task.status == "FAILED") {
                        dialog.dismiss()
                        Toast.makeText(this@DocumentAnalysisReportActivity, "生成失败，请重试", Toast.LENGTH_SHORT).show()
                    } else {
                        // A missing task id is passed on as an empty string.
                        launchSummary(task.taskId.orEmpty(), open, ExportType.SUMMARY, dialog)
                    }
                } else {
                    dialog.dismiss()
                    Toast.makeText(this@DocumentAnalysisReportActivity, "生成任务失败", Toast.LENGTH_SHORT).show()
                }
            } else {
                dialog.dismiss()
                Toast.makeText(this@DocumentAnalysisReportActivity, "生成任务失败", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any exception dismisses the dialog and shows its message.
            android.util.Log.e("DocumentAnalysisReport", "智能总结下载失败", e)
            dialog.dismiss()
            Toast.makeText(this@DocumentAnalysisReportActivity, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

        /**
         * 初始化问答功能
         */
        suspend fun initQaSession() {

            // Without a documentId nothing runs, not even the finally block below, because the
            // return comes before the try.
            val docId = documentId ?: return

            try {

                // True when the note already has at least one stored chat row; every outcome
                // handler below receives it.
                val isValid = withContext(Dispatchers.IO) {
                    HistoryCountTask(this@DocumentAnalysisReportActivity, docId).run() > 0
                }

                // 1. 优先读取本地缓存
                val cachedSession = qaSessionInfo
                // Passed by reference, so SessionInitReportLambda can read and change it; its
                // value after that call decides whether the server is asked.
                val deferLoadChat = Ref.BooleanRef()

                if (cachedSession != null) {
                    // 检查本地缓存的Session是否已过期
                    val currentTime = System.currentTimeMillis()
                    val endTime = cachedSession.endTime
                    // A missing or zero endTime never counts as expired here; a past endTime still
                    // shows the cached session first and then refreshes it from the server.
                    if (endTime != null && endTime > 0 && currentTime > endTime) {
                        // 已过期时仍需向服务端重新获取会话
                        deferLoadChat.element = true
                    }

                    // 将本地缓存转换为会话响应
                    val cachedResponse = cachedSession.toSessionResponse()

                    withContext(Dispatchers.Main) {
                        SessionInitReportLambda(this@DocumentAnalysisReportActivity, cachedResponse, deferLoadChat, isValid).invoke()
                    }
                    // The cached session is still current, so the server is not contacted.
                    if (!deferLoadChat.element) {
                        return
                    }
                }


                // The server request runs on Dispatchers.IO.
                val response = withContext(Dispatchers.IO) {
                    InitQaSessionCoroutine(this@DocumentAnalysisReportActivity, docId)()
                }

                if (response.isSuccessful && response.body()?.isSuccess() == true) {
                    // 获取后端返回的在线数据
                    val data = response.body()?.data

                    if (data != null) {
                        // 保存网络获取到的最新 Session 配置
                        withContext(Dispatchers.IO) {
                            // The new session is stored before the UI is updated, so the next
                            // visit can start from it as the cached session.
                            QaSessionSaveTask(this@DocumentAnalysisReportActivity, data, docId).run()
                        }

                        withContext(Dispatchers.Main) {
                            ReportSessionInitLambda(this@DocumentAnalysisReportActivity, data, isValid).run()
                        }

                        return
                    }

                    // A successful response without data gets its own error handler.
                    withContext(Dispatchers.Main) {
                        QaInitErrorLambda(this@DocumentAnalysisReportActivity, isValid).run()
                    }
                    return
                }

                // HTTP failure, or a body that reports failure.
                withContext(Dispatchers.Main) {
                    QaInitFailureWithMessageAction(this@DocumentAnalysisReportActivity, isValid).execute()
                }


            } catch (e: Exception) {
                // Any exception, including one from the history count, ends here with a log entry
                // and the generic failure action.
                Log.e("DocumentAnalysisReport", "初始化问答功能失败", e)
                withContext(Dispatchers.Main) {
                    QaInitFailureAction(this@DocumentAnalysisReportActivity).execute()
                }

            } finally {
                // Cancels analysisJob on every exit after the id check, the early returns inside
                // the try included.
                cancelPendingJob()
            }
        }

        /**
         * 加载问答历史记录
         */
        suspend fun loadQaHistory(docId: String, retryCount: Int) {
            // 防止重复加载
            if (isExpanded) return

            // Set before the first suspension point, so a second call made while this one is
            // suspended returns at the guard.
            isExpanded = true
            try {
                // 分页计算offset
                val offset = maxItems * retryCount

                // 加载数据
                val messages = withContext(Dispatchers.IO) {
                    // The offset is maxItems times the page index: retryCount 2 gives offset 40
                    // and reads the third page of up to 20 rows.
                    NoteHistoryPagedQuery(this@DocumentAnalysisReportActivity, docId, offset).query()
                }


                if (messages.isNotEmpty()) {
                    // false inserts this page above the rows already shown.
                    submitHistory(messages, false)

                    // Stored only when rows came back, so the next page is counted from the last
                    // page that had data.
                    this.retryCount = retryCount

                    // A full page means more rows may exist: 20 rows gives true, 13 gives false.
                    autoScroll = messages.size >= maxItems
                } else {
                        autoScroll = false
                }
            } catch (e: Exception) {
                Log.e("DocumentAnalysisReport", "加载问答历史失败", e)
            } finally {
                // Cleared even on failure or cancellation, so a later call can load again.
                isExpanded = false
            }
        }

        /**
         * Opens the reminder picker for a to-do. The first time argument is passed only when an
         * alarm already exists, while the second always falls back from reminderTime to dueDate;
         * the flag tells the dialog whether an alarm is set, and a confirmed time goes to
         * ReminderDispatchAction of kind 0.
         */
        fun showReminderDialog(todo: TodoEntity) {
            TodoAlarmDialog(
                this,
                todo.alarmId?.let { todo.reminderTime ?: todo.dueDate },
                todo.reminderTime ?: todo.dueDate,
                todo.alarmId != null,
                { _, pickedTime ->
                    ReminderDispatchAction(this, todo, 0)(pickedTime, null)
                },
                {
                    // Cancel: a kind outside 0..7 only clears the pending to-do.
                    ReportActionLambda(this, 8)()
                }
            ).show()
        }

        /**
         * 取消任务并显示错误
         */
        fun cancelAndShowError(message: String) {
            // Cancels and forgets the running loadJob, then replaces the last assistant bubble
            // with a fixed retry message and shows message as a toast.
            loadJob?.cancel()
            loadJob = null
            callback.replaceLastAssistantMessage("系统错误，请重试")

            showToast(message)
        }

        /**
         * Short toast on this activity.
         */
        fun showToast(message: String) {
            Toast.makeText(
                this,
                message,
                Toast.LENGTH_SHORT
            ).show()
        }

    /**
     * 创建圆角背景
     */
    private fun createRoundedBackground(
        backgroundColor: Int,
        borderColor: Int,
        cornerRadiusDp: Float,
        borderWidthDp: Float
    ): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Radius and border width are given in dp and converted with dpToPx.
            cornerRadius = dpToPx(cornerRadiusDp).toFloat()
            setColor(backgroundColor)
            // A width of zero or less draws no border, and borderColor then has no effect.
            if (borderWidthDp > 0) {
                setStroke(dpToPx(borderWidthDp), borderColor)
            }
        }
    }

    /**
     * 将本地会话信息缓存转换为 QaSessionInitResponse
     */
    private fun QaSessionInfoEntity.toSessionResponse(): QaSessionInitResponse {
        // Any past endTime, 0 included, marks the cached session expired; a null endTime never
        // does.
        val now = System.currentTimeMillis()
        val isExpired = endTime?.let { now > it } ?: false

        // 解析 questionExamples JSON 字符串为 List<String>
        val examplesList = if (questionExamples.isNotBlank()) {
            // questionExamples holds a JSON array string; malformed JSON or a JSON null gives an
            // empty list.
            try {
                val gson = Gson()
                val type = object : TypeToken<List<String>>() {}.type
                gson.fromJson<List<String>>(questionExamples, type) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }

        // The response carries no start or end time, and hiddenMessages is replaced even by an
        // empty list, unlike in applySessionInfo.
        return QaSessionInitResponse(
            expired = isExpired,
            expiryDays = expiryDays,
            questionExamples = examplesList,
            startTime = null,
            endTime = null
        ).also {
            // 更新 hiddenMessages
            hiddenMessages = examplesList
        }
    }

    // ---------------- Document Information --------------------
    /**
     * 更新文档信息按钮状态
     * 当文档信息卡片进入可见区域时显示按钮
     */
    fun updateDocInfoButton(scrollY: Int) {
        // 找到"文档信息"卡片
        var docInfoCard: View? = null
        // Looks for the first child of e whose section title equals the document-information title
        // that bindReport sets; with no such child, g is hidden.
        for (i in 0 until binding.e.childCount) {
            val child = binding.e.getChildAt(i)
            val title = child.findViewById<TextView>(R.id.tv_section_title)
            if (title?.text == "文档信息") {
                docInfoCard = child
                break
            }
        }

        if (docInfoCard != null) {
            // 获取容器与卡片在屏幕上的位置
            val scrollViewRect = IntArray(2)
            // Screen positions let the card's top be measured against e however deeply the card is
            // nested.
            binding.e.getLocationOnScreen(scrollViewRect)

            val cardRect = IntArray(2)
            docInfoCard.getLocationOnScreen(cardRect)

            // 计算可见阈值
            val visibilityThreshold = scrollY + binding.s.height * 0.7f

            // 计算卡片相对于容器的位置
            val cardTopRelative = cardRect[1] - scrollViewRect[1]
            val cardBottomRelative = cardTopRelative + docInfoCard.height

            // 检查卡片是否进入可见区域
            val isCompletelyVisible = cardBottomRelative > visibilityThreshold &&
                    cardTopRelative < (scrollY + binding.s.height)

            // Shown while the card's bottom is below scrollY plus 70% of s's height and its top is
            // above scrollY plus s's full height. Example: scrollY 100 and s 1000 px high give
            // limits 800 and 1100; a card spanning 900 to 1300 shows g, one spanning 200 to 700
            // hides it.
            if (isCompletelyVisible) {
                binding.g.visibility = View.VISIBLE
            } else {
                binding.g.visibility = View.GONE
            }
        } else {
            binding.g.visibility = View.GONE
        }
    }

    fun exportSummary(shouldSaveAISummary: Boolean) {
        // A member needs a stored user, a subscription other than FREE and an expiry time after
        // now; a null expiry counts as not a member.
        val currentUser = UserInfoCache.getInstance(this).loadUser()
        val isCurrentlyMember = currentUser != null && currentUser.subscriptionType != SubscriptionType.FREE &&
                currentUser.memberExpireTime?.isAfter(LocalDateTime.now()) == true
        // documentId is read now and passed on; exportSummaryTask returns when it is blank.
        val id = documentId
        val operationType = DocumentOperationType.EXPORT_DOCUMENT_SUMMARY
        // The export runs in lifecycleScope and stops with the activity.
        lifecycleScope.launch {
            exportSummaryTask(
                isCurrentlyMember,
                id,
                operationType,
                shouldSaveAISummary)
        }
    }

    fun askQuestion() {
        val id = documentId
        // A missing id takes the upgrade path: a toast and the membership screen.
        if (id.isNullOrBlank()) {
            Toast.makeText(this, "请升级后使用", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, MembershipActivity::class.java))
            return
        }

        // Otherwise the single-payment check runs in lifecycleScope for this note.
        lifecycleScope.launch {
            SinglePaymentChecker(this@DocumentAnalysisReportActivity, id).check()
        }
    }

    /**
     * Builds a body-text view with markdown and keyword highlighting; null, empty or blank text
     * gives null, and callers then add nothing.
     */
    fun createTextView(text: String?, keywordRanges: List<Any?>?): TextView? {
        val trimmedText = text?.trim()
        if (trimmedText.isNullOrEmpty()) return null
        val spannableText = buildMarkdownText(trimmedText, keywordRanges)
        return TextView(this).apply {
            setText(spannableText, TextView.BufferType.SPANNABLE)
            setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            textSize = 14f
            setLineSpacing(0f, 1.2f)
        }
    }

    /**
     * "风险项"每个item一个item容器
     */
    private fun createLevelCard(key: String, map: Map<String, Any?>): LinearLayout? {
        // The level is read raw and used both for the style lookup and for the chip.
        val level = map["level"]?.toString()
        // key is the section type, whose style wins over the level's, as findSectionStyle orders
        // them.
        val style = findSectionStyle(key, level)

        var hasContent = false

        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 0, 0, dpToPx(10f))
            }

            val backgroundColorRaw = ContextCompat.getColor(context, style.backgroundColorRes)
            val baseColor = if (backgroundColorRaw == ContextCompat.getColor(
                    context,
                    R.color.background_secondary
                )
            ) {
                backgroundColorRaw
            } else {
                // A tinted background gets alpha 235 of 255, about 92% opaque, while the neutral
                // background stays fully opaque.
                ColorUtils.setAlphaComponent(backgroundColorRaw, 235)
            }
            val borderColor = ContextCompat.getColor(context, style.borderColorRes)

            background = createRoundedBackground(
                backgroundColor = baseColor,
                borderColor = borderColor,
                cornerRadiusDp = 10f,
                borderWidthDp = 0f
            )
            setPadding(dpToPx(12f), dpToPx(10f), dpToPx(12f), dpToPx(10f))

            // The title falls back from "title" to "action" to "task"; a blank result adds no
            // title.
            val title = map["title"]?.toString()?.takeIf { it.isNotBlank() }
                ?: map["action"]?.toString()?.takeIf { it.isNotBlank() }
                ?: map["task"]?.toString()
            val description = map["description"]?.toString()?.takeIf { it.isNotBlank() }

            // 1. Title
            if (!title.isNullOrBlank()) {
                // Keyword offsets come from the "keywords" entry that bindSection attached to this
                // item, read under the "title" field.
                val text = buildMarkdownText(
                    title,
                    extractKeywordRanges("title", map)
                )
                addView(TextView(context).apply {
                    setText(text, TextView.BufferType.SPANNABLE)
                    // 使用主要文本颜色
                    setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                    textSize = 15f
                    setTypeface(typeface, Typeface.BOLD)
                })
                hasContent = true
            }

            // 2. Level Chip (显示在标题下方)
            if (!level.isNullOrBlank()) {
                // Known levels get a fixed chip label; any other value is shown as given, for
                // example "critical".
                val cleanLevel = when(level.lowercase(Locale.ROOT)) {
                    "high", "danger" -> "高风险"
                    "medium", "warning" -> "中风险"
                    "low" -> "低风险"
                    "success" -> "已完成"
                    else -> level
                }

                val chipBaseColor = ContextCompat.getColor(context, style.backgroundColorRes)
                val chipBackgroundColor =
                    if (chipBaseColor == ContextCompat.getColor(context, R.color.background_secondary)) {
                        chipBaseColor
                    } else {
                        ColorUtils.setAlphaComponent(chipBaseColor, 235)
                    }
                // Chip text uses the style's icon tint; the border color is passed, but width 0
                // draws no border.
                val chipBorderColor = ContextCompat.getColor(context, style.iconTintRes)
                val chipTextColor = ContextCompat.getColor(context, style.iconTintRes)

                addView(TextView(context).apply {
                    text = cleanLevel
                    textSize = 12f
                    setTextColor(chipTextColor)
                    background = createRoundedBackground(
                        backgroundColor = chipBackgroundColor,
                        borderColor = chipBorderColor,
                        cornerRadiusDp = 8f,
                        borderWidthDp = 0f
                    )
                    setPadding(dpToPx(6f), dpToPx(2f), dpToPx(6f), dpToPx(2f))
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // 添加顶部间距，与上面的标题区分开
                        setMargins(0, dpToPx(6f), 0, 0)
                    }
                })
                hasContent = true
            }

            // 3. Description
            if (description != null) {
                val text = buildMarkdownText(
                    description,
                    extractKeywordRanges("description", map)
                )
                addView(TextView(context).apply {
                    setText(text, TextView.BufferType.SPANNABLE)
                    // 使用次要文本颜色
                    setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
                    textSize = 14f
                    setLineSpacing(0f, 1.2f)
                    setPadding(0, dpToPx(4f), 0, 0) // Top padding
                })
                hasContent = true
            }

            // 4. Standard Information Rows
            // 过滤掉已经作为 Title, Level, Description 展示过的字段
            val displayItems = LinkedHashMap<String, Any?>()
            // Keys are compared lower-cased against excludedKeys but kept in their own case for
            // the row labels.
            map.forEach { (k, v) ->
                val lowerK = k.lowercase(Locale.ROOT)
                // 检查系统字段
                if (!excludedKeys.contains(lowerK)) {
                    displayItems[k] = v
                }
            }

            // A row is added only when its value renders non-empty; the card is returned only if a
            // title, chip, description or row was added, so an item with nothing to show gives
            // null.
            displayItems.forEach { (k, v) ->
                if (addInfoRow(this, k.toString(), v)) hasContent = true
            }
        }.takeIf { hasContent }
    }

    /**
     * Turns history entities into chat rows with date headers. With resetList true the rows
     * replace the list; otherwise they are inserted above the rows already shown.
     */
    fun submitHistory(history: List<QaHistoryItemEntity>, resetList: Boolean) {
        val itemsToAdd = mutableListOf<QaMessageItem>()
        // Date of the first message already shown that is not a time header
        val firstShownDate = if (callback.items.isNotEmpty()) {
            // Local day of the first shown message, used below to drop a duplicate header where
            // the batch joins the existing rows.
            callback.items.firstOrNull { it.role != "time_header" }?.let { formatDate(it.timestamp) }
        } else null
        var lastDate: String? = null

        // Only a reset onto an empty list adds today's header and the fixed greeting, and it seeds
        // lastDate with today, so the first history row from today gets no second header.
        if (resetList && callback.items.isEmpty()) {
            val now = System.currentTimeMillis()
            lastDate = formatDate(now)
            itemsToAdd.add(QaMessageItem("time_header", formatTimestamp(now), now))
            itemsToAdd.add(QaMessageItem("assistant", "我已经分析完这份文档，有什么问题可以问我。", now))
        }

        // Rows are built in the reverse of the order history is given. A date header is added
        // for the first row and whenever a row's date differs from the row before.
        history.reversed().forEach { item ->
            val question = item.question
            val answer = item.answer
            // Exact string match; each history row yields a question row and an answer row, and a
            // match on either drops both.
            if (hiddenMessages.isNotEmpty()) {
                val isHidden = hiddenMessages.contains(question) || hiddenMessages.contains(answer)
                if (isHidden) return@forEach
            }
            val timestamp = item.createdAt
            val currentDate = formatDate(timestamp)
            // formatDate keys compare local days, so rows from the same day share one header.
            if (currentDate != lastDate) {
                itemsToAdd.add(QaMessageItem("time_header", formatTimestamp(timestamp), timestamp))
                lastDate = currentDate
            }
            itemsToAdd.add(QaMessageItem("user", question, timestamp))
            itemsToAdd.add(QaMessageItem("assistant", answer, timestamp))
        }

        if (resetList) {
            callback.submitList(itemsToAdd)
            // After the full list is submitted, ReportViewTask kind 4 is posted to rvChat so it
            // runs after the layout pass.
            binding.rvChat.post(ReportViewTask(this, 4))
        } else {
            val existing = callback.items.toMutableList()
            // The shown rows' leading header is dropped when the new batch ends on the same date.
            if (lastDate != null && lastDate == firstShownDate && existing.firstOrNull()?.role == "time_header") existing.removeAt(0)
            // Example: the shown rows begin with a header for day X and the new batch ends on day
            // X, so the old header is removed and the batch's own header for day X heads both
            // groups.
            val updated = existing.apply { addAll(0, itemsToAdd) }
            callback.submitList(updated)
        }
    }

    /**
     * Downloads an exported file to its fixed export path and then shares or opens it; a file
     * already at that path skips the download.
     */
    suspend fun downloadAndOpen(url: String, openFlag: Boolean, exportType: ExportType) {
        val docId = documentId ?: return
        try {
            val destPath = DialogHelper.getExportFilePath(this, docId, exportType)
            val destFile = File(destPath)
            if (destFile.exists()) {
                Toast.makeText(this, "生成成功,正在打开...", Toast.LENGTH_SHORT).show()
                shareOrOpenFile(destFile, openFlag)
                return
            }

            // Aliyun OSS links go through the configured client, other links are fetched directly
            val isOss = url.lowercase().let {
                (it.startsWith("http://") || it.startsWith("https://")) && it.contains(".aliyuncs.com/")
            }
            // OSS links are fetched by OssDownloadTask with the ConfigManager from Koin behind a
            // progress dialog; other links go through DialogHelper.downloadFile.
            val success = if (isOss) {
                val configManager: ConfigManager = KoinJavaComponent.get(ConfigManager::class.java)
                val progress = ProgressDialog(this)
                progress.show()
                try {
                    withContext(Dispatchers.IO) { OssDownloadTask(url, destFile, configManager).run() }
                } finally {
                    // Dismissed even when the download throws.
                    progress.dismiss()
                }
            } else {
                DialogHelper.downloadFile(url, destPath)
            }

            // Needs both a success result and the file on disk.
            if (!success || !destFile.exists()) {
                Toast.makeText(this, "文件下载失败", Toast.LENGTH_SHORT).show()
                return
            }

            // Records the finished task with its local path and source URL, so later exports can
            // find it.
            withContext(Dispatchers.IO) { DownloadTaskCompleter(this@DocumentAnalysisReportActivity, docId, exportType, destPath, url).complete() }
            Toast.makeText(this, "生成成功,正在打开...", Toast.LENGTH_SHORT).show()
            shareOrOpenFile(destFile, openFlag)
        } catch (e: Exception) {
            // Any failure ends in a toast whose text ends with the exception message.
            Toast.makeText(
                this,
                c_2.w("DocumentAnalysisReport", "下载文件失败", e, "下载失败: ").append(e.message).toString(),
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * Downloads the source document from analysisResponse's fileUrl into app-specific external
     * storage, records the path and shares or opens it; unlike downloadAndOpen it downloads even
     * when the file already exists.
     */
    suspend fun downloadDocument(openFlag: Boolean) {
        val docId = documentId ?: return
        try {
            // Needs an analysis response that has already been loaded.
            val fileUrl = analysisResponse?.fileUrl
            if (fileUrl.isNullOrBlank()) {
                Toast.makeText(this, "文档文件URL为空", Toast.LENGTH_SHORT).show()
                return
            }

            // The extension comes from the file name after its last dot, then the lower-cased file
            // type, then "pdf": "report.final.docx" gives "docx", and a name without a dot falls
            // through to fileType.
            val ext = analysisResponse?.fileName
                ?.substringAfterLast('.', "")?.takeIf { it.isNotBlank() }
                ?: analysisResponse?.fileType?.lowercase()?.takeIf { it.isNotBlank() }
                ?: "pdf"

            // Creates the downloads folder on first use.
            val downloadDir = File(getExternalFilesDir(null), "downloads").also {
                if (!it.exists()) it.mkdirs()
            }
            // One file name per note, so a later download overwrites the earlier one.
            val destFile = File(downloadDir, "${docId}_document.$ext")
            val destPath = destFile.absolutePath

            val configManager: ConfigManager = KoinJavaComponent.get(ConfigManager::class.java)
            val progress = ProgressDialog(this)
            progress.show()
            // Always fetched through OssDownloadTask, whatever the URL's host.
            val downloaded = try {
                withContext(Dispatchers.IO) { OssDownloadTask(fileUrl, destFile, configManager).run() }
            } finally {
                progress.dismiss()
            }

            if (!downloaded || !destFile.exists()) {
                Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show()
                return
            }

            // The note's source path is updated before the task is marked complete.
            withContext(Dispatchers.IO) { UpdateSourcePathTask(this@DocumentAnalysisReportActivity, destPath, docId).run() }
            withContext(Dispatchers.IO) { DownloadTaskCompleter(this@DocumentAnalysisReportActivity, docId, ExportType.DOCUMENT, destPath, fileUrl).complete() }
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
     * Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which
     * becomes 28.
     */
    fun dpToPx(dp: Float): Int =
        (dp * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * A null time or a formatting failure gives the no-deadline text.
     */
    fun formatTime(timestamp: Long?): String {
        if (timestamp == null) return "无截止时间"
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))
        } catch (e: Exception) {
            "无截止时间"
        }
    }

    /**
     * Section type first, then level, then the default, both lower-cased: ("risks", "low") gives
     * the risks style, ("custom", "HIGH") the danger style, and ("custom", "low") the default
     * because the level map has no "low".
     */
    fun findSectionStyle(title: String?, type: String?): SectionStyle {
        return levelStyleMap[title?.lowercase()]
            ?: this.cache[type?.lowercase()]
            ?: defaultStyle
    }

    /**
     * Builds styled report text in three steps: the raw text goes through e_2.e, one of two
     * highlighters marks it, and the regex color rules from highlightRules are laid on top.
     */
    fun buildMarkdownText(
        rawText: String,
        blocks: List<*>?
    ): SpannableStringBuilder {
        val cleaned = e_2.e(rawText)
        // With keyword blocks the text goes to SummaryJsonParser.highlightBlocks; without them to
        // ScheduleTextHighlighter.highlight.
        val withHighlight = if (blocks.isNullOrEmpty()) {
            ScheduleTextHighlighter.highlight(cleaned)
        } else {
            SummaryJsonParser.highlightBlocks(cleaned, blocks)
        }
        val ssb = SpannableStringBuilder(withHighlight)
        // The regex rules apply in both cases, so percentages and risk words are colored even
        // without keyword data.
        applyHighlights(ssb)
        return ssb
    }

    fun launchSummary(taskId: String, isPdf: Boolean, type: ExportType, dialog: Dialog) {
        // Always exports the summary; the passed type is not read
        val summaryType = ExportType.SUMMARY
        // The dialog cannot be dismissed by the user while SummaryExportTask holds it.
        dialog.setCancelable(false)
        // Runs in lifecycleScope, so polling stops when the activity is destroyed.
        lifecycleScope.launch(block = SummaryExportTask(this, taskId, dialog, summaryType, isPdf))
    }

    // Syncs the local download task record with the server's task status.
    suspend fun fetchDownloadTaskStatus(
        noteId: String,
        taskType: ExportType
    ) {
        try {
            // The task id is the note id plus the lower-case export type: note "abc" with SUMMARY
            // gives "abc_summary".
            val taskId = "${noteId}_${taskType.name.lowercase()}"
            val response = apiService.getDownloadTaskStatus(taskId)

            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null && responseBody.isSuccess()) {
                    val data = responseBody.data
                    if (data != null) {
                        val serverTaskId = data.taskId
                        val serverStatus = data.status
                        val errorMessage = data.errorMessage

                        // A FAILED status whose message says the task does not exist, in Chinese
                        // or in English in any case, runs CacheFileDeleter for this note and type
                        // and stops.
                        if (serverStatus == "FAILED" &&
                            (errorMessage?.contains("任务不存在") == true ||
                             errorMessage?.contains("not exist", ignoreCase = true) == true)) {
                            withContext(Dispatchers.IO) {
                                CacheFileDeleter(this@DocumentAnalysisReportActivity, noteId, taskType).delete()
                            }
                            return
                        }

                        // 任务存在，更新本地记录
                        val serverProgress = data.progress
                        // Any other server state, failed ones included, writes the server's task
                        // id, status and progress into the local record.
                        withContext(Dispatchers.IO) {
                            DialogHelper.updateDownloadTask(
                                this@DocumentAnalysisReportActivity, noteId, taskType, serverTaskId, serverStatus, serverProgress
                            )
                        }
                        return
                    }
                    // A successful response with no data also runs CacheFileDeleter.
                    withContext(Dispatchers.IO) {
                        CacheFileDeleter(this@DocumentAnalysisReportActivity, noteId, taskType).delete()
                    }
                    return
                }
            }
            // A 404 runs it too; other HTTP failures, and a successful HTTP response whose body
            // reports failure, leave the local record as it is.
            if (response.code() == 404) {
                withContext(Dispatchers.IO) {
                    CacheFileDeleter(this@DocumentAnalysisReportActivity, noteId, taskType).delete()
                }
            }
        } catch (e: Exception) {
            // Status check failures are ignored
        }
    }

// Binds an analysis response to the screen: title, scenario tag, score, sections and document info,
// scrolls back to the top and sends questions about the document.
    fun bindReport(response: DocumentAnalysisResponse) {
        // Stored first so downloadDocument and later code read this response.
        analysisResponse = response
        // Clears cards added to evaluationContainer by an earlier bind.
        binding.evaluationContainer.removeAllViews()
        // A response without a scenario keeps the analysis type from the intent.
        analysisType = response.scenario ?: analysisType
        binding.contentContainer.visibility = View.VISIBLE

        // 标题区
        val title = response.title?.takeIf { it.isNotBlank() }
            ?: response.fileName
            ?: "\u672a\u547d\u540d\u6587\u6863"
        // The title falls back from a non-blank title to the file name, then to an escaped
        // default; the same value is handed to the share button below.
        binding.analysisTitle.text = title

        // The shown time prefers completion, then start, then creation time.
        val createdAt = response.analysisCompletedAt
            ?: response.analysisStartedAt
            ?: response.createdAt
        binding.analysisDate.visibility = View.VISIBLE
        binding.analysisDate.text = formatRelativeTime(createdAt)

        // The tag text prefers analysisType, which was just updated from the scenario, then an
        // escaped default.
        val type = analysisType ?: response.scenario ?: "\u901a\u7528\u5206\u6790"
        binding.analysisTypeTag.text = type
        // The first escaped keyword the type contains picks the tag background, so branch order
        // decides when a type contains several; no match gives gray.
        val tagDrawable = when {
            type.contains("\u5408\u540c") -> R.drawable.scenario_tag_background_blue
            type.contains("\u4ea7\u54c1") -> R.drawable.scenario_tag_background_purple
            type.contains("\u9879\u76ee") -> R.drawable.scenario_tag_background_green
            type.contains("\u8d22\u52a1") -> R.drawable.scenario_tag_background_orange
            type.contains("\u62db\u6295\u6807") -> R.drawable.scenario_tag_background_blue
            type.contains("\u6cd5\u5f8b") -> R.drawable.scenario_tag_background_orange
            type.contains("\u7814\u7a76") -> R.drawable.scenario_tag_background_purple
            type.contains("\u653f\u7b56") -> R.drawable.scenario_tag_background_blue
            type.contains("\u5e02\u573a") -> R.drawable.scenario_tag_background_green
            else -> R.drawable.scenario_tag_background_gray
        }
        binding.analysisTypeTag.background = ContextCompat.getDrawable(this, tagDrawable)
        binding.analysisTypeTag.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        binding.btnToolbarShare.setOnClickListener {
            shareDocument(title)
        }

        // 1. 综合评分
        response.analysisReport?.overallScore?.let { score ->
            val card = inflater.inflate(
                R.layout.item_analysis_section,
                binding.evaluationContainer,
                false
            ) as CardView
            val cardTitle = card.findViewById<TextView>(R.id.tv_section_title)
            val cardBadge = card.findViewById<TextView>(R.id.tv_section_badge)
            val cardLayoutGroup = card.findViewById<LinearLayout>(R.id.container_section_content)

            cardTitle.text = "\u7efc\u5408\u8bc4\u5206"
            cardBadge.visibility = View.VISIBLE
            // toInt drops any fraction, so a score of 87.9 shows as "87 / 100".
            cardBadge.text = "${score.toInt()} / 100"
            // Badge colors come from applyBadgeStyle.
            applyBadgeStyle(card, cardBadge)

            val summary = TextView(this).apply {
                text = "\u7cfb\u7edf\u6839\u636e\u5408\u89c4\u6027\u3001\u5b8c\u6574\u6027\u7b49\u6307\u6807\u81ea\u52a8\u8ba1\u7b97\u51fa\u7684\u7efc\u5408\u5206\u6570"
                setTextColor(ContextCompat.getColor(this@DocumentAnalysisReportActivity, R.color.text_secondary))
                textSize = 14f
            }
            cardLayoutGroup.addView(summary)
            binding.evaluationContainer.addView(card)
        }

        // 2. 过滤掉核心内容 / 文档信息 / 文档摘要章节
        val allSections = response.sections.orEmpty()
            .filterNot {
                // These three types are left out here; document information gets its own card
                // further below.
                it.type.equals("core_content", ignoreCase = true) ||
                    it.type.equals("document_info", ignoreCase = true) ||
                    it.type.equals("document_summary", ignoreCase = true)
            }

        // 智能总结
        response.summary?.takeIf { it.isNotBlank() }?.let { summaryText ->
            val summaryCard = inflater.inflate(
                R.layout.item_analysis_section,
                binding.evaluationContainer,
                false
            ) as CardView
            val summaryTitle = summaryCard.findViewById<TextView>(R.id.tv_section_title)
            val summaryContent = summaryCard.findViewById<LinearLayout>(R.id.container_section_content)
            val summaryBadge = summaryCard.findViewById<TextView>(R.id.tv_section_badge)

            summaryTitle.text = "\u667a\u80fd\u603b\u7ed3"
            summaryBadge.visibility = View.GONE
            // The badge is hidden but still styled.
            applyBadgeStyle(summaryCard, summaryBadge)

            val summaryView = TextView(this).apply {
                text = summaryText
                setTextColor(ContextCompat.getColor(this@DocumentAnalysisReportActivity, R.color.text_primary))
                textSize = 14f
                setLineSpacing(0f, 1.2f)
            }
                summaryContent.addView(summaryView)
                binding.evaluationContainer.addView(summaryCard)
        }

        // 3. 其余章节在前，风险/建议（按类型去重）其次，todos 最后
        val leadingSections = allSections.filter {
            it.type.equals("risks", ignoreCase = true) || it.type.equals("suggestions", ignoreCase = true)
        }
        val remainingSections = allSections.filterNot {
            it.type.equals("risks", ignoreCase = true) || it.type.equals("suggestions", ignoreCase = true)
        }
        val todoSections = remainingSections.filter { it.type.equals("todos", ignoreCase = true) }
        val otherSections = remainingSections.filterNot { it.type.equals("todos", ignoreCase = true) }
        otherSections.sortedWith(TodoSectionComparator(0)).forEach { section ->
            addSectionView(section)
        }
        val seenTypes = LinkedHashSet<String>()
        leadingSections.sortedWith(TodoSectionComparator(1)).forEach { section ->
            val sectionType = section.type.lowercase()
            // Only the first risks section and the first suggestions section after sorting are
            // shown; two "risks" sections keep the one that sorts first.
            if (seenTypes.add(sectionType)) {
                addSectionView(section)
            }
        }
        todoSections.sortedWith(TodoSectionComparator(2)).forEach { section ->
            addSectionView(section)
        }

        // 4. 文档信息
        val meta = response.analysisReport?.extraData?.entries?.associate { it.key.lowercase() to it.value }
        // The document type prefers the file type, then the scenario, then the "type" or
        // "document_type" metadata keys, which match in any case because the keys were lower-cased
        // above.
        val docType = response.fileType
            ?: response.scenario
            ?: meta?.get("type")?.toString()
            ?: meta?.get("document_type")?.toString()
        // Word and page counts each try three key spellings and keep whatever value type the
        // metadata holds.
        val wordCount = meta?.get("wordcount")
            ?: meta?.get("words")
            ?: meta?.get("total_words")
        val pageCount = meta?.get("pages")
            ?: meta?.get("pagecount")
            ?: meta?.get("total_pages")
        val docTitle = response.title?.takeIf { it.isNotBlank() }
            ?: response.fileName
            ?: "\u672a\u77e5"

        // AI分析耗时
        val analysisTime = run {
            val startStr = response.analysisStartedAt
            val completeStr = response.analysisCompletedAt
            val start = parseTimestamp(startStr)
            val end = parseTimestamp(completeStr)
            // Needs both times with end after start: 125 s gives "2分5秒", 45 s gives "45秒";
            // anything else gives "--".
            if (start != null && end != null && end > start) {
                val duration = Duration.ofMillis(end - start)
                val minutes = duration.toMinutes()
                val seconds = duration.getSeconds() % 60
                if (minutes >= 1) {
                    "${minutes}分${seconds}秒"
                } else {
                    "${duration.toMillis() / 1000}秒"
                }
            } else {
                "--"
            }
        }

        // 文件大小
        val fileSize = run {
            // Sizes use integer division by powers of 1024: 1536 gives "1KB" and 5,000,000 gives
            // "4MB".
            response.fileSize?.toLong()?.let { size ->
                when {
                    size < 1024 -> {
                        "${size}B"
                    }
                    size < 1024 * 1024 -> {
                        "${size / 1024}KB"
                    }
                    size < 1024 * 1024 * 1024 -> {
                        "${size / (1024 * 1024)}MB"
                    }
                    else -> {
                        "${size / (1024 * 1024 * 1024)}GB"
                    }
                }
            } ?: "\u672a\u77e5"
        }

        // 构建文档信息内容
        val docInfoContent = linkedMapOf<String, Any?>(
            "文档名称" to docTitle,
            "文档类型" to (docType ?: "未知"),
            "字数" to (wordCount?.toString() ?: "未知"),
            "页数" to (pageCount?.toString() ?: "未知"),
            "上传时间" to formatRelativeTime(response.createdAt),
            "AI分析耗时" to analysisTime,
            "文件大小" to fileSize
        )

        // 使用与其它section一致的布局创建文档信息section
        val docInfoView = inflater.inflate(
            R.layout.item_analysis_section,
            binding.evaluationContainer,
            false
        ) as CardView
        val docInfoRoot = docInfoView.findViewById<LinearLayout>(R.id.layout_section_root)
        val docInfoTitle = docInfoView.findViewById<TextView>(R.id.tv_section_title)
        val docInfoContentLayout = docInfoView.findViewById<LinearLayout>(R.id.container_section_content)
        val docInfoIcon = docInfoView.findViewById<ImageView>(R.id.iv_section_icon)
        docInfoTitle.text = "文档信息"
        docInfoView.findViewById<TextView>(R.id.tv_section_badge).visibility = View.GONE
        // Styled as the "document_info" section type, with the badge hidden.
        applySeverityStyle(docInfoView, docInfoRoot, docInfoIcon, "document_info", null)
        // Kept for updateDocumentName, which edits the name row in place.
        documentInfoLayout = docInfoContentLayout
        // 填充内容
        var hasRows = false
        // Unknown values fall back to "未知", which isPlaceholder treats as empty, so addInfoRow
        // skips those rows; the "--" duration is not a placeholder and is shown.
        for ((label, value) in docInfoContent) {
            val hasDataRow = addInfoRow(docInfoContentLayout, label, value)
            if (hasDataRow) {
                hasRows = true
            }
        }
        // The card is added only when at least one row was kept, and a layout request is posted
        // after it.
        if (hasRows) {
            binding.evaluationContainer.addView(docInfoView)
            binding.root.post {
                binding.root.requestLayout()
            }
        }

        // 5. AI 免责说明
        run {
            val hasSummary = !response.summary.isNullOrBlank()
            val hasSections = !response.sections.isNullOrEmpty()
            val hasScore = response.analysisReport?.overallScore != null
            // Counts the cards already added to evaluationContainer by this bind.
            val hasAnyItem = binding.evaluationContainer.childCount > 0
            val shouldShow = hasSummary || hasSections || hasScore || hasAnyItem
            if (shouldShow) {
                // The disclaimer also needs aiNoteEnabled, which depends on the cached session's
                // quick note id.
                if (aiNoteEnabled.value) {
                    // 显示底部AI免责说明
                    val container = RelativeLayout(this)
                    val containerParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    containerParams.topMargin = (8 * container.resources.displayMetrics.density).toInt()
                    containerParams.bottomMargin = (16 * container.resources.displayMetrics.density).toInt()
                    container.layoutParams = containerParams
                    val label = TextView(this)
                    label.text = "内容由Ai总结生成"
                    label.setTextColor(ContextCompat.getColor(this, R.color.text_hint))
                    label.textSize = 12f
                    val labelParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    labelParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                    label.layoutParams = labelParams
                    container.addView(label)
                    binding.evaluationContainer.addView(container)
                }
            }
        }
    }

    fun scrollToTop() {
        // Posted so the scroll happens after the pending layout of newly added views.
        binding.analysisScrollView.post {
            binding.analysisScrollView.scrollTo(0, 0)
        }
    }

    fun sendQuestion(question: String) {
        // Nothing is sent when documentId is null. The ask flow runs inside lifecycleScope, so it
        // is cancelled along with the activity.
        documentId?.let { id ->
            lifecycleScope.launch(block = SendQuestionLambda(this, question, id))
        }
    }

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
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the paths configured for the packageName + ".fileprovider" authority.
            intent.putExtra(Intent.EXTRA_STREAM, androidx.core.content.FileProvider.getUriForFile(this, packageName + ".fileprovider", file))
            // Grants the receiving app read access to the content URI.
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
            // A missing viewer app is reported as a toast instead of ending the activity with an
            // exception.
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "无法打开文件，请安装相应的应用", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun showTodoDialog(todo: TodoEntity) {
        // The editor's callback deletes the to-do and refreshes the list in lifecycleScope.
        DialogHelper.showTodoEditor(this) { lifecycleScope.launch { deleteTodoAndRefresh(todo) } }
    }

    /**
     * Launches startAnalysisInternal, which downloads the cached summary file; forceReanalyze is
     * passed on as its share-or-open flag.
     */
    fun startAnalysis(forceReanalyze: Boolean) {
        lifecycleScope.launch {
            startAnalysisInternal(forceReanalyze)
        }
    }

    fun showTodoReminder(todo: TodoEntity) {
        // Opens the to-do edit dialog with a ReminderDispatchAction of kind 1; its second callback
        // goes through onTodoAlarmSet and the calendar permission check.
        DialogHelper.showTodoEditDialog(this, todo.content, todo.dueDate, ReminderDispatchAction(this, todo, 1)) { onTodoAlarmSet(todo) }
    }

    /** A reminder is wanted for [todo]: with calendar access its dialog opens, otherwise access is asked for (10001). */
    fun onTodoAlarmSet(todo: TodoEntity) {
        // Stored before asking, so the to-do is still on the activity when the permission result
        // arrives.
        this.todo = todo
        // Only WRITE_CALENDAR is checked here, though both calendar permissions are requested when
        // it is missing.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) ReportActionLambda(this, 1)()
        else requestPermissions(arrayOf(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR), 10001)
    }

    /** The answer to [question] replaces the thinking bubble and is kept in the note's Q&A history. */
    suspend fun showAnswer(question: String, answer: String) {
        // Replaces the last assistant row, the one shown while the answer was pending.
        callback.replaceLastAssistantMessage(answer)
        scrollToTop()
        // The UI changes before the id check; only the database write needs documentId.
        val id = documentId ?: return
        // A fresh random UUID per answer makes every answer a new row, stamped with the current
        // time; the DAO is the value of lazyAdapter.
        withContext(Dispatchers.IO) {
            (lazyAdapter.value as QaHistoryItemDao).insertOrUpdate(QaHistoryItemEntity(UUID.randomUUID().toString(), id, question, answer, System.currentTimeMillis()))
        }
    }

    /**
     * Shows exactly one of the loading and result states, and always hides the error state.
     */
    fun setLoadingState(loading: Boolean) {
        if (loading) {
            binding.loadingState.visibility = View.VISIBLE
            binding.resultState.visibility = View.GONE
            binding.errorState.visibility = View.GONE

            // The old task is removed first, so at most one timeout is pending.
            pendingRunnable?.let { handler.removeCallbacks(it) }
            pendingRunnable = ReportViewTask(this, 0)
            // ReportViewTask kind 0 runs 20,000 ms after loading starts unless loading ends or the
            // activity is destroyed first.
            handler.postDelayed(pendingRunnable!!, 20000L)
        } else {
            binding.loadingState.visibility = View.GONE
            binding.resultState.visibility = View.VISIBLE
            binding.errorState.visibility = View.GONE

            // Loading ended: the timeout is removed and forgotten.
            pendingRunnable?.let { handler.removeCallbacks(it) }
            pendingRunnable = null
        }
    }

    override fun finish() {
        // The two g_2 calls run only after analysisLoaded was set.
        if (analysisLoaded) {
            com.bumptech.glide.g_2.j(this)
            com.bumptech.glide.g_2.k(this)
        }
        super.finish()
    }

    /**
     * A second call finds the job null and does nothing.
     */
    fun cancelPendingJob() {
        if (analysisJob != null) {
            analysisJob?.cancel()
            analysisJob = null
        }
    }

    fun showResultState() {
        // Clears loaded, shows reportProgress and hides reportContent; ReportViewTask kind 2 is
        // posted to run after layout.
        loaded = false
        binding.reportProgress.visibility = View.VISIBLE
        binding.reportContent.visibility = View.GONE
        binding.root.post(ReportViewTask(this, 2))
    }

    /**
     * Setup order matters: the binding and API service must exist before bindReport, and the
     * initial detail from the intent is bound before any fetch, so a passed-in report appears at
     * once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDocumentAnalysisReportBinding.inflate(layoutInflater)
        setContentView(binding.root)

        apiService = KoinJavaComponent.get<QuickNoteApiService>(QuickNoteApiService::class.java)
        documentId = intent.getStringExtra("note_id")
        analysisType = intent.getStringExtra("analysis_type")

        val initial = intent.getParcelableExtra<DocumentAnalysisResponse>("extra_initial_detail")
        analysisResponse = initial
        // A passed-in detail is shown at once and the loading state ends.
        if (initial != null) {
            bindReport(initial)
            setLoadingState(false)
        }

        // One ReportClickListener class serves the buttons, told apart by kinds 0 to 4.
        binding.ivBack.setOnClickListener(ReportClickListener(this, 1))
        binding.ivShare.setOnClickListener(ReportClickListener(this, 2))
        binding.ivDownload.setOnClickListener(ReportClickListener(this, 3))

        binding.tabLayout.apply {
            // Clearing listeners and tabs first leaves ReportTabListener as the only listener and
            // exactly two tabs.
            clearOnTabSelectedListeners()
            removeAllTabs()
            val tabDoc = newTab().setText("智能总结")
            val tabQa = newTab().setText("智能问答 \uD83D\uDD25")
            addTab(tabDoc)
            addTab(tabQa)
            addOnTabSelectedListener(ReportTabListener(this@DocumentAnalysisReportActivity))
            // 默认选中文档通道
            selectTab(tabDoc)
        }
        // showResultState runs even when an initial detail was already bound above.
        showResultState()
        // QA列表
        binding.rvQaHistory.apply {
            layoutManager = LinearLayoutManager(this@DocumentAnalysisReportActivity).apply {
                reverseLayout = false      // 新消息在底部
                stackFromEnd = false       // 初始从顶开始（如需底部开始可设为 true）
            }
            // The chat list uses the same adapter that submitHistory and showAnswer update.
            adapter = callback

            addOnScrollListener(QaScrollListener(this@DocumentAnalysisReportActivity))
        }

        binding.btnSendQuestion.setOnClickListener(ReportClickListener(this, 0))

        binding.nestedScroll.setOnScrollChangeListener(ReportScrollListener(this))
        binding.fabAskQuestion.setOnClickListener(ReportClickListener(this, 4))

        // The fetch is skipped only when the intent asks for it and an initial detail was given;
        // otherwise a blank note id closes the screen.
        val skipFetch = intent.getBooleanExtra("extra_skip_fetch", false)
        if (skipFetch && analysisResponse != null) {
            // 不拉取，直接渲染
        } else{
            val noteId = documentId
            if (noteId.isNullOrBlank()) {
                Toast.makeText(this, "缺少noteId，无法加载分析结果", Toast.LENGTH_LONG).show()
                finish()
            } else {
                // loadReport runs in lifecycleScope and is cancelled with the activity.
                lifecycleScope.launch {
                    loadReport(noteId)
                }
            }
        }
        // The analytics event records the note id, empty when missing; any failure to reach or
        // call the service is ignored.
        try {
            KoinJavaComponent.get<EventReportService>(EventReportService::class.java).enqueueEvent(
                title = "点击文档分析-查看结果",
                pageName = DocumentAnalysisReportActivity::class.java.simpleName,
                eventParams = mapOf("noteId" to (documentId.orEmpty())),
                userId = KoinJavaComponent.get<AuthTokenStore>(AuthTokenStore::class.java).getUserId()
            )
        }catch (e: Exception){
            // 埋点上报失败时忽略
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the timeout task so it never runs after destroy.
        pendingRunnable?.let { entry -> handler.removeCallbacks(entry) }
        pendingRunnable = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 10001 is the request code used by onTodoAlarmSet.
        if (requestCode == 10001) {
            val onGranted: () -> Any? = ReportActionLambda(this, 1)
            val onDenied: () -> Any? = ReportActionLambda(this, 2)
            // Decided by the first result alone, which belongs to READ_CALENDAR, the first
            // permission in that request; an empty result counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onGranted.invoke()
            } else {
                onDenied.invoke()
            }
        }
    }

    /**
     * Adds a "label：value" row and reports whether it did; callers use the result to decide
     * whether a card has content.
     */
    fun addInfoRow(parent: LinearLayout, key: String, value: Any?): Boolean {
        val text = toDisplayText(value)
        // A value that renders empty adds nothing and returns false.
        if (text.isBlank()) return false

        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(0, dpToPx(2f), 0, dpToPx(2f))
        }
        // The label goes through translateReportKey, and the value through buildMarkdownText
        // without keyword blocks, so only the generic highlighters apply.
        val title = translateReportKey(key)
        val keyView = TextView(this).apply {
            this.text = "$title："
            setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
            textSize = 13f
        }
        val valueView = TextView(this).apply {
            val parsed = buildMarkdownText(text, null)
            setText(parsed, TextView.BufferType.SPANNABLE)
            setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            textSize = 13f
            setLineSpacing(0f, 1.2f)
        }
        row.addView(keyView)
        row.addView(valueView)
        parent.addView(row)
        return true
    }

    // Inflates a card for one analysis section, picks its title and style, and adds it
    // to the sections container when the section has content to show.
    fun addSectionView(section: AnalysisSection) {
        // Inflated against sectionsContainer without attaching, so it gets layout params but is
        // added only at the end.
        val card: CardView = inflater.inflate(R.layout.item_analysis_section, binding.sectionsContainer, false) as CardView
        val titleView = card.findViewById<TextView>(R.id.tv_section_title)
        val badgeView = card.findViewById<TextView>(R.id.tv_section_badge)
        val contentContainer = card.findViewById<LinearLayout>(R.id.container_section_content)
        val root = card.findViewById<LinearLayout>(R.id.layout_section_root)
        val iconView = card.findViewById<ImageView>(R.id.iv_section_icon)

        // Without an explicit title, the section type is mapped to a display name;
        // unknown types are shown as they are.
        val titleText = section.title ?: run {
            when (section.type?.lowercase()) {
                "policy_info" -> "政策文件"
                "improvement_needed" -> "需要改进"
                "evaluation_recommendation" -> "评估建议"
                "performance_design" -> "性能设计充分性"
                "strategic_recommendations" -> "战略建议"
                "business_model" -> "商业模式"
                "business_terms" -> "商务条款"
                "data_accuracy_issues" -> "数据准确性问题"
                "contract_clarity" -> "条款表述"
                "problem_solved" -> "解决的问题"
                "competitiveness_gaps" -> "竞争力差距"
                "improvements" -> "改进建议"
                "my_rights_obligations" -> "我的权利与义务"
                "core_content" -> "核心内容"
                "data_visualization" -> "数据可视化"
                "performance_indicators" -> "性能指标"
                "methodology_rigor" -> "研究方法严谨性"
                "support_contact" -> "支持方式"
                "key_risks" -> "关键风险"
                "key_requirements" -> "关键要求"
                "facts_reasons" -> "事实与理由"
                "testing_process" -> "测试/实验过程"
                "factual_completeness" -> "事实陈述完整性"
                "key_legal_issues" -> "关键法律问题"
                "paper_limitations" -> "研究局限"
                "suggestions" -> "优化建议"
                "market_pitch_strength" -> "市场机会论述说服力"
                "contract_completeness" -> "完整性检查"
                "financial_status" -> "财务状况"
                "logical_errors" -> "逻辑错误"
                "data_report_info" -> "数据报告"
                "implementation_considerations" -> "实施注意事项"
                "implementation_feasibility" -> "可实施性"
                "actionable_insights" -> "可执行的洞察"
                "threats" -> "市场威胁"
                "asset_liability" -> "资产负债"
                "data_completeness" -> "数据完整性"
                "improvement_priorities" -> "改进优先级"
                "data_trends" -> "数据趋势"
                "learning_insights" -> "学习启示"
                "key_milestones" -> "关键里程碑"
                "recommended_actions" -> "建议采取的行动"
                "document_summary" -> "文档概要"
                "data_sampling_adequacy" -> "数据样本充分性"
                "study_limitations" -> "研究局限"
                "financial_indicators" -> "财务指标"
                "team_intro" -> "团队介绍"
                "planning_gaps" -> "计划遗漏"
                "technical_proposal" -> "技术方案"
                "core_selling_points" -> "核心卖点"
                "research_question" -> "研究问题"
                "copy_appeal" -> "文案吸引力"
                "step_accuracy" -> "步骤准确性"
                "project_risks" -> "项目风险"
                "user_testimonials" -> "用户评价"
                "methodology" -> "研究方法"
                "methodology_quality" -> "方法论质量"
                "product_definition" -> "产品定义"
                "financial_strengths" -> "财务优势"
                "competitive_analysis_depth" -> "竞争分析深度"
                "experimental_design" -> "实验设计"
                "research_credibility" -> "研究可信度"
                "our_strengths" -> "我方优势"
                "negotiation_suggestions" -> "谈判建议"
                "common_problems" -> "常见问题"
                "architecture_overview" -> "架构概览"
                "breach_liability" -> "违约责任"
                "policy_measures" -> "政策措施"
                "opportunities" -> "市场机遇"
                "commercial_price" -> "商务报价"
                "research_findings" -> "主要发现"
                "contract_info" -> "合同信息"
                "industry_insights" -> "行业/市场洞察"
                "core_technologies" -> "核心技术"
                "our_weaknesses" -> "我方劣势"
                "clarity_concerns" -> "表述问题"
                "expected_outcomes" -> "预期效果"
                "compliance_issues" -> "合规问题"
                "data_gaps" -> "数据缺口"
                "user_stories" -> "用户故事"
                "resource_requirements" -> "资源需求"
                "pricing" -> "价格信息"
                "key_data_points" -> "核心数据要点"
                "manual_info" -> "说明书信息"
                "report_info" -> "报告信息"
                "missing_information" -> "缺失信息"
                "decision_recommendation" -> "购买建议"
                "my_action_items" -> "我的行动项"
                "scoring_advantages" -> "评分优势"
                "implementation_details" -> "实施细节"
                "team_strength" -> "团队能力评价"
                "how_to_purchase" -> "购买方式"
                "compliance_status" -> "合规检视"
                "compliance_risks" -> "合规风险"
                "bidder_qualification" -> "投标方资质"
                "market_opportunity" -> "市场机会"
                "user_research_coverage" -> "用户研究覆盖度"
                "legal_argument_strength" -> "法律论述质量"
                "logical_weaknesses" -> "逻辑缺陷"
                "architecture_design" -> "架构设计"
                "policy_objectives" -> "政策目标"
                "next_actions" -> "后续行动"
                "are_you_the_target" -> "是否符合目标"
                "clarity_issues" -> "表述问题"
                "risks" -> "风险提示"
                "todos" -> "待办事项"
                "litigation_prospects" -> "诉讼前景"
                "investment_risks" -> "投资风险"
                "technical_risks" -> "技术风险"
                "performance_expectations" -> "性能期望"
                "procedure_compliance" -> "程序合规性"
                "technical_advantages" -> "技术优势"
                "market_size" -> "市场规模"
                "feasibility_risks" -> "可行性风险"
                "key_points" -> "关键要点"
                "value_for_me" -> "文档价值"
                "measure_completeness" -> "政策措施完整性"
                "architecture_completeness" -> "架构设计完整性"
                "competitive_positioning" -> "竞争定位"
                "research_info" -> "研究信息"
                "scoring_criteria" -> "评分标准"
                "quick_start" -> "快速上手"
                "overview" -> "总体评估"
                "value_proposition" -> "核心价值主张"
                "content_completeness" -> "内容完整性"
                "security_considerations" -> "安全性设计"
                "scope_completeness" -> "范围完整性"
                "conclusion_accuracy" -> "结论准确性"
                "warnings_and_notices" -> "注意事项"
                "deliverables" -> "交付物"
                "paper_info" -> "论文"
                "case_info" -> "案件信息"
                "tech_selection" -> "技术选型"
                "promotion_info" -> "宣传资料"
                "funding_narrative" -> "融资故事清晰度"
                "professionalism_level" -> "专业性"
                "academic_compliance" -> "学术规范性"
                "calculation_errors" -> "计算错误"
                "cash_flow" -> "现金流"
                "financial_concerns" -> "财务风险"
                "legal_risks" -> "法律风险"
                "main_topic" -> "主要内容"
                "business_model_clarity" -> "商业模式清晰度"
                "core_features" -> "核心功能"
                "legal_citation_accuracy" -> "法律依据引用准确性"
                "practical_applications" -> "实际应用"
                "adjustments_needed" -> "需要调整"
                "project_info" -> "项目信息"
                "other_party_rights" -> "对方权利义务"
                "conclusion_support" -> "结论支撑"
                "product_info" -> "产品信息"
                "legal_compliance" -> "合规审查"
                "financial_expectations" -> "财务预期"
                "use_scenarios" -> "使用场景"
                "project_objectives" -> "项目目标"
                "evidence_organization" -> "证据组织质量"
                "objective_clarity" -> "政策目标清晰性"
                "innovation" -> "创新性评价"
                "target_audience" -> "目标人群"
                "implementation_risks" -> "实施风险"
                "financial_realism" -> "财务预测合理性"
                "data_reliability" -> "数据可信度"
                "main_measures" -> "主要措施"
                "scoring_disadvantages" -> "评分劣势"
                "contract_terms" -> "核心条款"
                "technical_requirements" -> "技术要求"
                "product_risks" -> "产品风险"
                "requirements_coverage" -> "招标要求覆盖度"
                "organization_structure" -> "结构设计"
                "project_milestones" -> "项目里程碑"
                "policy_coherence" -> "政策协调性"
                "qualification_proof" -> "资质证明"
                "my_role" -> "我的职责"
                "key_data_highlights" -> "关键数据"
                "action_plan" -> "行动计划"
                "risk_disclosure" -> "风险披露"
                "common_writing_problems" -> "写作问题"
                "opposition_weaknesses" -> "对方劣势"
                "analysis_methods" -> "分析方法"
                "problem_statement" -> "问题陈述"
                "data_collection_method" -> "数据采集方法"
                "organization_clarity" -> "组织清晰度"
                "bidding_info" -> "投标信息"
                "business_implications" -> "业务/决策指导意义"
                "impact_on_us" -> "政策影响"
                "improvement_actions" -> "改进行动"
                "rights_obligations" -> "权利义务"
                "evidence_list" -> "证据列表"
                "research_method" -> "研究方法"
                "action_items" -> "行动事项"
                "main_legal_arguments" -> "主要法律论点"
                "selling_points_strength" -> "卖点力度"
                "safety_and_warnings" -> "安全提示"
                "core_position" -> "核心诉求"
                "analysis_logic_strength" -> "分析逻辑严密性"
                "competitive_advantages" -> "竞争优势"
                "main_features" -> "主要功能"
                "truthfulness_check" -> "真实性检查"
                "conclusion_support_level" -> "结论支撑度"
                "research_compliance" -> "研究规范性"
                "market_analysis" -> "市场分析"
                "plan_info" -> "计划信息"
                "investment_recommendation" -> "投资建议"
                "market_size_accuracy" -> "市场规模准确性"
                "impact_assessment" -> "政策影响评估"
                "tech_selection_rationale" -> "技术选型合理性"
                "improvement_areas" -> "优化方向"
                else -> section.type
            }
        } ?: "未命名板块"

        // A title that is present but blank is used as it is; only a null title is replaced, and
        // when the type is null as well the fixed unnamed-section text is used.
        titleView.text = titleText
        badgeView.visibility = View.GONE

        // Styled from the section type first and its level second.
        applySeverityStyle(card, root, iconView, section.type, section.level)
        // bindSection returns false when it rendered nothing, and the card is then dropped.
        if (!bindSection(contentContainer, section)) return
        binding.sectionsContainer.addView(card)
    }

    fun adjustQaContentHeight() {
        // Posts ReportViewTask kind 7 to run after the current layout pass; an exception while
        // posting is only logged.
        try {
            // 延迟执行，确保布局已完成
            binding.root.post(ReportViewTask(this, 7))
        } catch (e: Exception) {
            Log.e(TAG, "adjustQaContentHeight异常", e)
        }
    }

    /**
     * Colors every match of every rule in highlightRules, in list order, on the given text.
     */
    fun applyHighlights(spannable: android.text.SpannableStringBuilder) {
        for (rule in highlightRules) {
            // Matches are found on the whole text each time, including parts an earlier rule
            // already colored.
            val matches = rule.regex.findAll(spannable)
            for (matchResult in matches) {
                val color = androidx.core.content.ContextCompat.getColor(this, rule.colorRes)
                // IntRange.last is inclusive, so last + 1 is the exclusive span end: "12.5%" at
                // position 0 has range 0..4 and gets a span ending at 5. Exclusive flags leave
                // text inserted at either edge uncolored.
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    matchResult.range.first,
                    matchResult.range.last + 1,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    fun applyBadgeStyle(badge: CardView, badgeText: TextView) {
        // 徽章固定使用 info 级别配色
        val (bgColorRes, textColorRes) = when ("info".lowercase()) {
            "high" -> Pair(R.color.section_danger_bg, R.color.error_red)
            "warning" -> Pair(R.color.section_warning_bg, R.color.warning_orange)
            "ok" -> Pair(R.color.section_success_bg, R.color.success_green)
            "success" -> Pair(R.color.section_success_bg, R.color.success_green)
            "info" -> Pair(R.color.section_info_bg, R.color.primary_blue)
            "medium" -> Pair(R.color.section_warning_bg, R.color.warning_orange)
            "danger" -> Pair(R.color.section_danger_bg, R.color.error_red)
            else -> Pair(R.color.section_neutral_bg, R.color.text_secondary)
        }

        // The card background and the badge drawable's tint use the same info background color,
        // and the text uses the info color.
        badge.setCardBackgroundColor(ContextCompat.getColor(this, bgColorRes))
        badgeText.setTextColor(ContextCompat.getColor(this, textColorRes))
        val drawable = ContextCompat.getDrawable(this, R.drawable.bg_section_badge)
        drawable?.setTint(ContextCompat.getColor(this, bgColorRes))
        badgeText.background = drawable
    }

    /**
     * The first argument is looked up among section types and the second among levels, as
     * findSectionStyle does; callers pass the section type and then the section level.
     */
    fun applySeverityStyle(card: CardView, iconContainer: LinearLayout, cardIcon: ImageView, level: String?, status: String?) {
        val sectionStyle = findSectionStyle(level, status)
        val bgColor = ContextCompat.getColor(this, sectionStyle.backgroundColorRes)
        val borderColor = ContextCompat.getColor(this, sectionStyle.borderColorRes)

        // The card stays transparent; only the icon area gets the colored rounded background.
        card.setCardBackgroundColor(android.graphics.Color.TRANSPARENT)
        card.radius = dpToPx(12f).toFloat()

        iconContainer.background = createRoundedBackground(bgColor, borderColor, 12f, 0f)
        cardIcon.setImageResource(sectionStyle.iconRes)
        cardIcon.setColorFilter(ContextCompat.getColor(this, sectionStyle.iconTintRes))
    }

    /**
     * Renders one section's content into container and returns whether anything was added. Only
     * one content shape is used, checked in the order "items", "summary", "data", so a content map
     * with both "items" and "summary" shows only the items.
     */
    fun bindSection(container: LinearLayout, section: AnalysisSection): Boolean {
        val type = section.type
        if (type.equals("todos", ignoreCase = true)) {
            loadTodos(container)
            return true
        }
        // No content map means nothing to show.
        val content = section.content ?: return false
        var hasItem = false

        // Keyword list for a plain-string item: the first field in section.keywords that has a
        // non-empty list under this index wins, in map order. With {"items": {"1": [k]}}, index 1
        // gives [k] and index 0 gives null.
        fun keywordsByIndexToArrayList(idx: Int): ArrayList<Keyword>? {
            val src = section.keywords ?: return null
            val raw = try {
                val idxStr = idx.toString()
                src.values
                    .mapNotNull { v ->
                        val m = v as? Map<*, *> ?: return@mapNotNull null
                        (m[idxStr] as? List<*>)?.takeIf { it.isNotEmpty() }
                    }
                    .let { lists -> lists.firstNotNullOfOrNull { it } }
            } catch (e: Exception) { null } ?: return null

            // Entries need a non-null "text"; missing offsets become -1, and an empty result gives
            // null.
            return raw.mapNotNull { item ->
                try {
                    (item as? Map<*, *>)?.takeIf { it["text"] != null }?.run {
                        Keyword(
                            startIndex = (this["startIndex"] as? Number)?.toInt() ?: -1,
                            endIndex = (this["endIndex"] as? Number)?.toInt() ?: -1,
                            text = this["text"].toString(),
                            type = this["type"]?.toString(),
                            level = this["level"]?.toString(),
                            color = this["color"]?.toString()
                        )
                    }
                } catch (e: Exception) { null }
            }.takeIf { it.isNotEmpty() }?.let { ArrayList(it) }
        }

        when {
            // An "items" value that is not a list adds nothing.
            content.containsKey("items") -> {
                val rawItems = content["items"]
                val items = rawItems as? List<*>
                if (items != null) {
                    // 只要有条目包含level字段，就按级别分组并按严重程度排序
                    val anyItemHasLevel = items.any { it is Map<*, *> && it.containsKey("level") }
                    if (anyItemHasLevel) {
                        // Items are grouped by lower-cased level, with a missing level as
                        // "unknown"; non-map items are left out in this mode.
                        val items2Map = items.mapIndexedNotNull { index, it ->
                            if (it is Map<*, *>) {
                                val level = it["level"]?.toString()?.lowercase() ?: "unknown"
                                val mutableItem = it.toStringKeyMap()?.toMutableMap() ?: mutableMapOf()
                                // Attaches this item's per-field keyword lists under "keywords"
                                // for createLevelCard.
                                section.keywords?.let { keywords -> extractListsByIndex(keywords, index) }?.let { lists ->
                                    mutableItem["keywords"] = lists
                                }
                                level to mutableItem
                            } else null
                        }.groupBy({ it.first }, { it.second })
                        // Ranks: high and danger 0, warning and medium 1, low and any other level
                        // 2. The sort is stable and groupBy keeps first-seen order, so levels
                        // first seen as [low, high, foo, medium] render as high, medium, low, foo,
                        // and items inside a level keep their source order.
                        val priorityOrder = mapOf("high" to 0, "danger" to 0, "warning" to 1, "medium" to 1, "low" to 2)
                        items2Map.keys.sortedWith(compareBy { priorityOrder[it] ?: 2 }).forEach { level ->
                            items2Map[level].orEmpty()
                                .mapNotNull { createLevelCard(type, it) }
                                .takeIf { it.isNotEmpty() }
                                ?.forEach { card ->
                                    container.addView(card)
                                    hasItem = true
                                }
                        }
                    } else {
                        // No item has a level, so each item is rendered by its own type.
                        items.forEachIndexed { index, it ->
                            when {
                                type.equals("todos", ignoreCase = true) && it is Map<*, *> -> {
                                    val map = it.toStringKeyMap() ?: emptyMap()
                                    val title = map["title"]?.toString()?.trim()
                                    if (!title.isNullOrEmpty()) {
                                        val tb = ItemTodoDetailBinding.inflate(layoutInflater).apply {
                                            alarmLabel.text = "🚩"
                                            alarmLabel.setTextColor(Color.parseColor("#EF4444"))
                                            alarmLabel.isClickable = false
                                            alarmLabel.isFocusable = false
                                            contentText.text = title
                                            contentText.setTextColor(Color.parseColor("#333333"))
                                            contentText.paintFlags = contentText.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()
                                            val pri = map["priority"]?.toString()?.lowercase()
                                            val (name, colorRes) = when (pri) {
                                                "high", "\u91cd\u8981" -> "\u9ad8\u4f18\u5148\u7ea7" to com.solvenia.vv.R.color.error_red
                                                "medium", "\u4e2d\u7b49" -> "\u4e2d\u4f18\u5148\u7ea7" to com.solvenia.vv.R.color.warning_orange
                                                "low", "\u4f4e" -> "\u4f4e\u4f18\u5148\u7ea7" to com.solvenia.vv.R.color.text_secondary
                                                else -> null to null
                                            }
                                            statusText.apply {
                                                if (name != null && colorRes != null) {
                                                    visibility = View.VISIBLE
                                                    text = name
                                                    setTextColor(ContextCompat.getColor(this@DocumentAnalysisReportActivity, colorRes))
                                                } else {
                                                    visibility = View.GONE
                                                }
                                            }
                                            val dueStr = (
                                                map["suggestedDeadline"]?.toString()?.takeIf { it.isNotBlank() }
                                                    ?: map["dueDate"]?.toString()
                                            )
                                            parseTimestamp(dueStr)
                                                ?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it)) }
                                                ?.let { dueTimeText.text = it }
                                                ?: run { dueTimeText.text = dueStr?.takeIf { it.isNotBlank() } ?: "\u65e0\u622a\u6b62\u65f6\u95f4" }
                                            btnAlarmClock.visibility = View.GONE
                                            btnAlarmClock.setOnClickListener(null)
                                            btnEdit.visibility = View.GONE
                                            btnEdit.setOnClickListener(null)
                                            btnDelete.visibility = View.GONE
                                            btnDelete.setOnClickListener(null)
                                            strikethroughView.visibility = View.GONE
                                        }
                                        container.addView(tb.root.apply {
                                            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                                setMargins(0, 0, 0, dpToPx(8f))
                                            }
                                        })
                                        hasItem = true
                                    }
                                }
                                it is String -> {
                                    val keywordsList = keywordsByIndexToArrayList(index)
                                    // key_points items are numbered by their position in the
                                    // source list, so skipped placeholders leave gaps: ["A",
                                    // "n/a", "C"] shows "1. A" and "3. C". Other section types use
                                    // a bullet.
                                    val view = if (type.equals("key_points", ignoreCase = true)) {
                                        val text = it.trim().takeIf { s -> s.isNotEmpty() && !isPlaceholder(s) }
                                        text?.let { t ->
                                            val markdown = buildMarkdownText(t, keywordsList)
                                            // The number prefix is blue and bold.
                                            val numbered = SpannableStringBuilder("${index + 1}. ").apply {
                                                setSpan(ForegroundColorSpan(
                                                    ContextCompat.getColor(
                                                        this@DocumentAnalysisReportActivity,
                                                        R.color.primary_blue
                                                    )), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                                setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            }
                                            SpannableStringBuilder().apply {
                                                append(numbered)
                                                append(markdown)
                                                applyHighlights(this)
                                            }
                                        }?.let { full ->
                                            TextView(this).apply {
                                                setText(full, TextView.BufferType.SPANNABLE)
                                                setTextColor(ContextCompat.getColor(this@DocumentAnalysisReportActivity, R.color.text_primary))
                                                textSize = 14f
                                                setLineSpacing(0f, 1.2f)
                                                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                                    setMargins(0, 0, 0, dpToPx(8f))
                                                }
                                            }
                                        }
                                    } else {
                                        // Blank or placeholder strings add nothing.
                                        val text = it.trim().takeIf { s -> s.isNotEmpty() && !isPlaceholder(s) }
                                        text?.let { t ->
                                            val markdown = buildMarkdownText(t, keywordsList)
                                            val full = SpannableStringBuilder().apply {
                                                append("• ")
                                                append(markdown)
                                                applyHighlights(this)
                                            }
                                            TextView(this).apply {
                                                setText(full, TextView.BufferType.SPANNABLE)
                                                setTextColor(ContextCompat.getColor(this@DocumentAnalysisReportActivity, R.color.text_primary))
                                                textSize = 14f
                                                setLineSpacing(0f, 1.2f)
                                                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                                    setMargins(0, 0, 0, dpToPx(6f))
                                                }
                                            }
                                        }
                                    }
                                    view?.let {
                                        container.addView(it)
                                        hasItem = true
                                    }
                                }
                                it is Map<*, *> -> {
                                    val mutableItem = it.toStringKeyMap()?.toMutableMap() ?: mutableMapOf()
                                    // Map items in a section without levels still become cards
                                    // through createLevelCard, with their keywords attached.
                                    section.keywords?.let { keywords -> extractListsByIndex(keywords, index) }?.let { lists ->
                                        mutableItem["keywords"] = lists
                                    }
                                    val cardView = createLevelCard(type, mutableItem)
                                    cardView?.let {
                                        container.addView(it)
                                        hasItem = true
                                    }
                                }
                            }
                        }
                    }
                }
            }
            content.containsKey("summary") -> {
                val summaryValue = content["summary"]?.toString()
                if (!summaryValue.isNullOrBlank() && !isPlaceholder(summaryValue)) {
                    // Summary keywords come straight from section.keywords["summary"], not by item
                    // index.
                    val keywordsForSummary = section.keywords?.let { keywords ->
                        try {
                            val summaryKeywords = keywords["summary"] as? List<*>
                            summaryKeywords?.takeIf { it.isNotEmpty() }?.let { kwList ->
                                kwList.mapNotNull { kwItem ->
                                    try {
                                        (kwItem as? Map<*, *>)?.takeIf { it["text"] != null }?.run {
                                            Keyword(
                                                startIndex = (this["startIndex"] as? Number)?.toInt() ?: -1,
                                                endIndex = (this["endIndex"] as? Number)?.toInt() ?: -1,
                                                text = this["text"].toString(),
                                                type = this["type"]?.toString(),
                                                level = this["level"]?.toString(),
                                                color = this["color"]?.toString()
                                            )
                                        }
                                    } catch (e: Exception) { null }
                                }.takeIf { it.isNotEmpty() }?.let { ArrayList(it) }
                            }
                        } catch (e: Exception) { null }
                    }
                    val view = createTextView(summaryValue, keywordsForSummary)
                    view?.let {
                        container.addView(it)
                        hasItem = true
                    }
                }
            }
            // Map data becomes one row per key; list data one row per element, labelled with an
            // escaped prefix and the 1-based position; any other value a single text view.
            content.containsKey("data") -> {
                when (val data = content["data"]) {
                    is Map<*, *> -> data.forEach { (k, v) ->
                        if (addInfoRow(container, k.toString(), v)) hasItem = true
                    }
                    is List<*> -> data.forEachIndexed { i, v ->
                        if (addInfoRow(container, "\u9879 ${i + 1}", v)) hasItem = true
                    }
                    else -> {
                        val view = createTextView(toDisplayText(data), null)
                        view?.let {
                            container.addView(it)
                            hasItem = true
                        }
                    }
                }
            }
        }
        return hasItem
    }

    fun loadTodos(container: LinearLayout) {
        contentLayout = container
        container.removeAllViews()
        val noteId = documentId
        // Without a note id only a message line is shown.
        if (noteId.isNullOrBlank()) {
            createTextView("缺少noteId，无法加载待办", null)?.also { container.addView(it) }
            return
        }
        createTextView("待办加载中…", null)?.also { container.addView(it) }
        lifecycleScope.launch {
            todoListRenderer(this@DocumentAnalysisReportActivity, noteId, container)
        }
    }

    /** A completed summary task: fetch its cached file and download and open it. */
    private suspend fun startAnalysisInternal(open: Boolean) {
        val id = documentId ?: return
        try {
            // The body is read without checking the HTTP status; a failed call gives a null body
            // and so the failure toast.
            val url = apiService.getDownloadCache(id, "summary").body()?.data?.fileUrl
            if (url.isNullOrBlank()) {
                Toast.makeText(this, "文件下载失败", Toast.LENGTH_SHORT).show()
                return
            }
            downloadAndOpen(url, open, ExportType.SUMMARY)
        } catch (e: Exception) {
            Log.e(TAG, "获取总结缓存失败", e)
            Toast.makeText(this, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /** Members, and those who paid for this document's export, export the summary (shown in a progress dialog); others are sent to pay. */
    private suspend fun exportSummaryTask(isMember: Boolean, id: String?, operationType: DocumentOperationType, share: Boolean) {
        if (id.isNullOrBlank()) return
        // Members skip the payment check; for others only a true result counts, and null or false
        // sends them to askQuestion.
        if (!isMember && CheckSinglePaymentStatus(apiService, id).check() != true) { askQuestion(); return }
        // The progress dialog's underlying dialog goes to downloadAndOpenSummary, which dismisses
        // it or hands it to launchSummary.
        val progress = ProgressDialog(this).also { it.show() }
        downloadAndOpenSummary(share, progress.dialog ?: return)
    }

    /** The share button: shares the summary export. */
    fun shareDocument(title: String?) = exportSummary(true)
}
