/*
 * Turns text with **marked** phrases into a SpannableString with the markers removed and each
 * marked phrase bold and colored. highlight makes two passes: the first copies text into a builder
 * and records where each phrase lands in the marker-free output, and the second classifies each
 * recorded phrase and sets its spans. Classification runs in a fixed order (time, place, name,
 * action, default), so the first list or rule a phrase satisfies decides its color.
 */
package app.voice

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import java.util.regex.Pattern

/**
 * Strips the ** markers from text and shows each marked phrase bold, colored by
 * whether it looks like a time, a place, a name or an action.
 */
object ScheduleTextHighlighter {
    @JvmField
    val TIME_COLOR: Int = Color.parseColor("#10B981")

    @JvmField
    val LOCATION_COLOR: Int = Color.parseColor("#EF4444")

    @JvmField
    val PERSON_COLOR: Int = Color.parseColor("#8B5CF6")

    @JvmField
    val ACTION_COLOR: Int = Color.parseColor("#F59E0B")

    @JvmField
    val DEFAULT_COLOR: Int = Color.parseColor("#2563EB")

    /**
     * The lazy .*? stops at the nearest closing pair, so **a** and **b** are two matches rather
     * than one spanning both; an unclosed ** stays as literal text, and . does not cross line
     * breaks.
     */
    @JvmField
    val BOLD_PATTERN: Pattern = Pattern.compile("\\*\\*(.*?)\\*\\*")

    @JvmStatic
    fun highlight(text: String): SpannableString {
        val matcher = BOLD_PATTERN.matcher(text)
        val builder = StringBuilder()
        val ranges = ArrayList<Pair<Int, Int>>()
        var lastEnd = 0
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            val content = matcher.group(1) ?: ""
            builder.append(text.substring(lastEnd, start))
            // Offsets come from the builder, not from text, because each earlier match dropped
            // four marker characters; for example "x **ab** y" records range 2..4 in "x ab y".
            val spanStart = builder.length
            builder.append(content)
            val spanEnd = builder.length
            ranges.add(Pair(spanStart, spanEnd))
            lastEnd = end
        }
        // Appends the tail after the last match, or the whole text when nothing matched.
        builder.append(text.substring(lastEnd))

        val spannable = SpannableString(builder.toString())
        for ((spanStart, spanEnd) in ranges) {
            val phrase = builder.substring(spanStart, spanEnd)
            val color = if (listOf(
                    "点", "时", "分", "秒", "天", "号", "日", "月", "年", "今天", "明天", "后天",
                    "上午", "下午", "晚上", "凌晨", "周一", "周二", "周三", "周四", "周五", "周六",
                    "周日", "这周", "下周", "本周", "上旬", "中旬", "下旬"
                ).any { phrase.contains(it) }
            ) {
                TIME_COLOR
            } else if (listOf(
                    "室", "厅", "馆", "店", "场", "处", "区", "市", "县", "省", "酒店", "餐厅",
                    "咖啡", "学校", "公司", "办公室", "会议室"
                ).any { phrase.contains(it) }
            ) {
                LOCATION_COLOR
            } else if (phrase.length in 2..4 && Regex("^[\u4e00-\u9fa5]+$").matches(phrase)) {
                // Short all-Chinese phrase: treated as a person's name
                PERSON_COLOR
            } else if (listOf(
                    "完成", "提交", "处理", "安排", "准备", "决定", "确定", "召开", "举行", "参加",
                    "会议", "讨论", "决策"
                ).any { phrase.contains(it) }
            ) {
                ACTION_COLOR
            } else {
                DEFAULT_COLOR
            }
            spannable.setSpan(ForegroundColorSpan(color), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }
}
