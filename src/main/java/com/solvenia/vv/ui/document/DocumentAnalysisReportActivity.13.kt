package com.solvenia.vv.ui.document

import app.document.analysis.ActivityLazyBuilder
import app.document.analysis.HighlightRule
import app.document.analysis.ReportViewTask
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.solvenia.vv.R
import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding

class DocumentAnalysisReportActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "DocumentAnalysisReport"
    }

    lateinit var binding: ActivityDocumentAnalysisReportBinding

    var documentText: String? = null
    var isExpanded = false

    // 分析结果
    var analysisResponse: DocumentAnalysisResponse? = null
    var analysisLoaded = false

    var loaded = false

    /**
     * Built on first access, not when the activity is constructed.
     */
    val adapter by lazy(ActivityLazyBuilder(this))

    fun adjustQaContentHeight() {
        try {
            // 延迟执行，确保布局已完成
            binding.root.post(ReportViewTask(this, 7))
        } catch (e: Exception) {
            Log.e(TAG, "adjustQaContentHeight异常", e)
        }
    }

    // 关键词高亮规则
    val highlightRules: List<HighlightRule>

    fun applyHighlights(spannable: android.text.SpannableStringBuilder) {
        // Each rule is applied in list order over the whole text. Spans are only added, so text
        // matched by two rules carries both colours.
        for (rule in highlightRules) {
            val matches = rule.pattern.findAll(spannable)
            for (matchResult in matches) {
                val color = androidx.core.content.ContextCompat.getColor(this, rule.colorRes)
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

        badge.setCardBackgroundColor(ContextCompat.getColor(this, bgColorRes))
        badgeText.setTextColor(ContextCompat.getColor(this, textColorRes))
        val drawable = ContextCompat.getDrawable(this, R.drawable.bg_section_badge)
        // The badge drawable is tinted with the card's background colour. If the drawable is null,
        // the text background is cleared.
        drawable?.setTint(ContextCompat.getColor(this, bgColorRes))
        badgeText.background = drawable
    }

    fun applySeverityStyle(card: CardView, iconContainer: LinearLayout, cardIcon: ImageView, level: String, status: String) {
        val sectionStyle = createLevelCard(level, status)
        val bgColor = ContextCompat.getColor(this, sectionStyle.backgroundColorRes)
        val borderColor = ContextCompat.getColor(this, sectionStyle.borderColorRes)

        // The card stays transparent so only the icon container shows the level colour. Its 12dp
        // radius matches that background's corners.
        card.setCardBackgroundColor(android.graphics.Color.TRANSPARENT)
        card.radius = dpToPx(12f).toFloat()

        iconContainer.background = createRoundedBackground(bgColor, borderColor, 12f, 0f)
        cardIcon.setImageResource(sectionStyle.iconRes)
        cardIcon.setColorFilter(ContextCompat.getColor(this, sectionStyle.iconTintRes))
    }
}
