package com.solvenia.vv.ui.document

import app.document.analysis.ActivityLazyBuilder
import app.document.analysis.QaMessageAdapter
import app.document.analysis.ReportActionLambda
import app.document.analysis.TodoListRenderer
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.R
import com.solvenia.vv.data.local.entity.QaSessionInfoEntity
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.AnalysisSection
import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding
import com.solvenia.vv.databinding.ItemTodoDetailBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.voice.Keyword

class DocumentAnalysisReportActivity : AppCompatActivity() {

    lateinit var binding: ActivityDocumentAnalysisReportBinding
    var documentId: String? = null
    var analysisResponse: DocumentAnalysisResponse? = null
    var loadJob: Job? = null
    var retryCount = 0
    var contentLayout: LinearLayout? = null
    val lazyAdapter = lazy(ReportActionLambda(this, 7))
    val adapter = lazy(ActivityLazyBuilder(this))
    val inflater = lazy(ReportActionLambda(this, 3))
    var qaSessionInfo: QaSessionInfoEntity? = null
    val callback: QaMessageAdapter = QaMessageAdapter(this)
    var todoEntity: TodoEntity? = null
    fun bindSection(container: LinearLayout, section: AnalysisSection): Boolean {
        val type = section.type
        if (type.equals("todos", ignoreCase = true)) {
            loadTodos(container)
            return true
        }
        // A section without content adds nothing and reports false.
        val content = section.content ?: return false
        var hasItem = false

        // Keywords are stored per item under the item's index as a string. For index 2, each map
        // value of section.keywords is checked for key "2", and the first non-empty list wins. Any
        // exception while reading gives null.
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

            // Entries without "text" are dropped, and a missing or non-numeric start or end index
            // becomes -1. An empty result is returned as null, not an empty list.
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
            content.containsKey("items") -> {
                val rawItems = content["items"]
                val items = rawItems as? List<*>
                if (items != null) {
                    // 只要有条目包含level字段，就按级别分组并按严重程度排序
                    val anyItemHasLevel = items.any { it is Map<*, *> && it.containsKey("level") }
                    if (anyItemHasLevel) {
                        // In grouped mode, entries that are not maps are dropped, strings
                        // included. The index is still the position in the raw list, so keyword
                        // lookup stays aligned with it.
                        val items2Map = items.mapIndexedNotNull { index, it ->
                            if (it is Map<*, *>) {
                                // A missing level groups under "unknown". Levels are lowercased,
                                // so "High" and "high" share one group.
                                val level = it["level"]?.toString()?.lowercase() ?: "unknown"
                                // Attached keywords go under "keywords", replacing any value the
                                // item already had for that key.
                                val mutableItem = toStringKeyMap(it)?.toMutableMap() ?: mutableMapOf()
                                section.keywords?.let { keywords -> extractListsByIndex(keywords, index) }?.let { lists ->
                                    mutableItem["keywords"] = lists
                                }
                                level to mutableItem
                            } else null
                        }.groupBy({ it.first }, { it.second })
                        // "unknown" and any other unlisted level rank with "low". groupBy keeps
                        // first-appearance order and the sort is stable, so levels "low",
                        // "unknown", "high" render as high, low, unknown.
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
                        // Without levels, strings become text lines and maps become cards, each in
                        // list order.
                        items.forEachIndexed { index, it ->
                            when {
                                type.equals("todos", ignoreCase = true) && it is Map<*, *> -> {
                                    val map = toStringKeyMap(it) ?: emptyMap()
                                    val title = map["title"]?.toString()?.trim()
                                    if (!title.isNullOrEmpty()) {
                                        val tb = ItemTodoDetailBinding.inflate(layoutInflater).apply {
                                            alarmLabel.text = "🚩"
                                            alarmLabel.setTextColor(Color.parseColor("#EF4444"))
                                            alarmLabel.isClickable = false
                                            alarmLabel.isFocusable = false
                                            contentText.text = title
                                            contentText.setTextColor(Color.parseColor("#333333"))
                                            contentText.paintFlags = 0
                                            val pri = map["priority"]?.toString()?.lowercase()
                                            // Both the English and the localized priority values
                                            // map to the same label and colour. Any other value
                                            // hides the status text.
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
                                            // A non-blank suggestedDeadline takes precedence over
                                            // dueDate.
                                            val dueStr = (
                                                map["suggestedDeadline"]?.toString()?.takeIf { it.isNotBlank() }
                                                    ?: map["dueDate"]?.toString()
                                            )
                                            // A parsed timestamp is shown as local "yyyy-MM-dd
                                            // HH:mm". Otherwise the raw string is shown, or a
                                            // fallback label when it is blank or missing.
                                            parseTimestamp(dueStr)
                                                ?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it)) }
                                                ?.let { dueTimeText.text = it }
                                                ?: run { dueTimeText.text = dueStr?.takeIf { it.isNotBlank() } ?: "\u65e0\u622a\u6b62\u65f6\u95f4" }
                                            // Action buttons are hidden and their listeners
                                            // cleared, so the card is display-only.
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
                                    val view = if (type.equals("key_points", ignoreCase = true)) {
                                        // Blank or placeholder strings produce no view and leave
                                        // hasItem unchanged.
                                        val text = it.trim().takeIf { s -> s.isNotEmpty() && !isPlaceholder(s) }
                                        text?.let { t ->
                                            val markdown = buildMarkdownText(t, keywordsList)
                                            // The number comes from the raw list index, so skipped
                                            // blank or placeholder items leave gaps: ["a", " ",
                                            // "c"] renders "1. a" and "3. c".
                                            val numbered = SpannableStringBuilder("${index + 1}. ").apply {
                                                setSpan(ForegroundColorSpan(
                                                    ContextCompat.getColor(
                                                        this@DocumentAnalysisReportActivity,
                                                        R.color.primary_blue
                                                    )), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                                // Colour and bold cover only the number prefix,
                                                // because the spans end at its length before the
                                                // body is appended.
                                                setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            }
                                            SpannableStringBuilder().apply {
                                                append(numbered)
                                                append(markdown)
                                                // Highlights are applied to the combined text,
                                                // prefix included, after both parts are appended.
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
                                        // Non-key_points strings get a bullet and a smaller 6dp
                                        // gap instead of a number.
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
                                    // Only a view that was actually built marks the section as
                                    // having content.
                                    view?.let {
                                        container.addView(it)
                                        hasItem = true
                                    }
                                }
                                it is Map<*, *> -> {
                                    val mutableItem = toStringKeyMap(it)?.toMutableMap() ?: mutableMapOf()
                                    section.keywords?.let { keywords -> extractListsByIndex(keywords, index) }?.let { lists ->
                                        mutableItem["keywords"] = lists
                                    }
                                    // A card that cannot be built is skipped without marking
                                    // hasItem.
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
                // A blank or placeholder summary adds nothing.
                if (!summaryValue.isNullOrBlank() && !isPlaceholder(summaryValue)) {
                    // Summary keywords live directly under the "summary" key, not under an item
                    // index. Parse errors leave the summary without highlights.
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
            content.containsKey("data") -> {
                // A map becomes one row per entry, keyed by its key. A list is labelled by
                // position starting at 1. Anything else is shown as a single text block.
                when (val data = content["data"]) {
                    is Map<*, *> -> data.forEach { (k, v) ->
                        if (addInfoRow(container, k.toString(), v)) hasItem = true
                    }
                    is List<*> -> data.forEachIndexed { i, v ->
                        if (addInfoRow(container, "\u9879 ${i + 1}", v)) hasItem = true
                    }
                    else -> {
                        // A null view from createTextView is skipped, so hasItem stays false.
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

    /**
     * Replaces the container's contents with a loading placeholder and keeps the container in
     * contentLayout. documentId is used as the note id.
     */
    fun loadTodos(container: LinearLayout) {
        contentLayout = container
        container.removeAllViews()
        val noteId = documentId
        // Without an id, a message is shown and nothing is launched.
        if (noteId.isNullOrBlank()) {
            createTextView("缺少noteId，无法加载待办", null)?.also { container.addView(it) }
            return
        }
        createTextView("待办加载中…", null)?.also { container.addView(it) }
        // The work is tied to lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            TodoListRenderer(this@DocumentAnalysisReportActivity, noteId, container)
        }
    }

}
