package com.solvenia.vv.ui.document

import app.document.analysis.TodoSectionComparator
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.R
import com.solvenia.vv.data.api.ApiClient
import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.data.model.DocumentQuestionRequest
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Binds an analysis response to the screen: title, scenario tag, score, sections and document info,
// scrolls back to the top and sends questions about the document.
class DocumentAnalysisReportActivity : AppCompatActivity() {
    var documentInfoLayout: LinearLayout? = null
    lateinit var binding: ActivityDocumentAnalysisReportBinding
    var job: Job? = null
    var documentId: String? = null
    var analysisType: String? = null
    var analysisResponse: DocumentAnalysisResponse? = null
    var loaded: Boolean = false
    var refreshing: Boolean = false

    val inflater by lazy { LayoutInflater.from(this) }
    val sectionMap: MutableMap<String, Any> = LinkedHashMap()
    val aiNoteEnabled by lazy { intent.getBooleanExtra("ai_note_enabled", false) }

    fun bindReport(response: DocumentAnalysisResponse) {
        analysisResponse = response
        // Clears earlier cards so that calling bindReport again replaces the report instead of
        // appending a second copy.
        binding.evaluationContainer.removeAllViews()
        // A null scenario keeps the analysisType already held, rather than clearing it.
        analysisType = response.scenario ?: analysisType
        binding.contentContainer.visibility = View.VISIBLE

        // 标题区
        val title = response.title?.takeIf { it.isNotBlank() }
            ?: response.fileName
            ?: "\u672a\u547d\u540d\u6587\u6863"
        binding.analysisTitle.text = title

        // Prefers the completion time, then the start time, then the creation time. This can be
        // null if all three are missing.
        val createdAt = response.analysisCompletedAt
            ?: response.analysisStartedAt
            ?: response.createdAt
        binding.analysisDate.visibility = View.VISIBLE
        binding.analysisDate.text = formatRelativeTime(createdAt)

        val type = analysisType ?: response.scenario ?: "\u901a\u7528\u5206\u6790"
        binding.analysisTypeTag.text = type
        // The first matching substring wins. A type containing two keywords gets the colour of the
        // earlier branch. Anything unmatched gets the gray background.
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
        response.overallScore?.let { score ->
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
            // toInt truncates, so a score of 87.9 shows as "87 / 100".
            cardBadge.text = "${score.toInt()} / 100"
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
                // Type matching is case-insensitive. These three types are dropped here because
                // they are either shown separately or not shown.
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
        // Only the first risks section and the first suggestions section survive, matched by
        // lowercased type. Because the sort runs before this filter, the comparator decides which
        // duplicate is kept.
        val seenTypes = LinkedHashSet<String>()
        leadingSections.sortedWith(TodoSectionComparator(1)).forEach { section ->
            val sectionType = section.type.lowercase()
            if (seenTypes.add(sectionType)) {
                addSectionView(section)
            }
        }
        todoSections.sortedWith(TodoSectionComparator(2)).forEach { section ->
            addSectionView(section)
        }

        // 4. 文档信息
        val meta = response.analysisReport?.extraData?.entries?.associate { it.key.lowercase() to it.value }
        // fileType wins over scenario, and both win over metadata. Any of these may be missing,
        // and the row then shows the unknown text.
        val docType = response.fileType
            ?: response.scenario
            ?: meta?.get("type")?.toString()
            ?: meta?.get("document_type")?.toString()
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
            // Equal, reversed or unparseable timestamps show "--". For example, 95,000 ms gives
            // minutes 1 and seconds 35, so "1分35秒". 42,500 ms gives "42秒", because the fraction is
            // dropped.
            if (start != null && end != null && end > start) {
                val duration = Duration.ofMillis(end - start)
                val minutes = duration.toMinutes()
                // getSeconds modulo 60 gives the seconds left over after whole minutes.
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
            // Integer division truncates, and there are no decimals. 1,572,864 bytes is 1.5 MiB
            // but shows as "1MB". 1023 bytes shows as "1023B".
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
        applySeverityStyle(docInfoView, docInfoRoot, docInfoIcon, "document_info", null)
        documentInfoLayout = docInfoContentLayout
        // 填充内容
        var hasRows = false
        for ((label, value) in docInfoContent) {
            val hasDataRow = addInfoRow(docInfoContentLayout, label, value)
            if (hasDataRow) {
                hasRows = true
            }
        }
        if (hasRows) {
            binding.evaluationContainer.addView(docInfoView)
            // Queues a further layout pass on the root after the card is attached.
            binding.root.post {
                binding.root.requestLayout()
            }
        }

        // 5. AI 免责说明
        run {
            // hasAnyItem counts the cards attached so far. The note itself is appended after this
            // check, so it never counts toward its own display.
            val hasSummary = !response.summary.isNullOrBlank()
            val hasSections = !response.sections.isNullOrEmpty()
            val hasScore = response.overallScore != null
            val hasAnyItem = binding.evaluationContainer.childCount > 0
            val shouldShow = hasSummary || hasSections || hasScore || hasAnyItem
            if (shouldShow) {
                // Read lazily from the launching intent. The note is off unless the extra is true.
                if (aiNoteEnabled) {
                    // 显示底部AI免责说明
                    val container = RelativeLayout(this)
                    val containerParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // Converts dp to pixels. For example, at density 2.75, 8dp becomes 22px and
                    // 16dp becomes 44px.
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
                    // ALIGN_PARENT_END puts the label on the right in left-to-right layouts and on
                    // the left in right-to-left layouts.
                    labelParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                    label.layoutParams = labelParams
                    container.addView(label)
                    binding.evaluationContainer.addView(container)
                }
            }
        }
    }

    fun scrollToTop() {
        // Posted so the scroll runs after views added in the same pass have been laid out.
        binding.analysisScrollView.post {
            binding.analysisScrollView.scrollTo(0, 0)
        }
    }

    fun sendQuestion(question: String) {
        // Nothing is sent when documentId is null. The request runs on IO inside lifecycleScope,
        // so it is cancelled along with the activity. Any exception is caught, and the caller gets
        // no result either way.
        documentId?.let { id ->
            lifecycleScope.launch {
                try {
                    withContext(Dispatchers.IO) {
                        ApiClient.documentsApiService.sendDocumentQuestion(
                            id,
                            DocumentQuestionRequest(question = question)
                        )
                    }
                } catch (e: Exception) {
                    // Silently fail
                }
            }
        }
    }
}
