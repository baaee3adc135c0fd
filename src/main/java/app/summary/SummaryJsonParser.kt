package app.summary

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import app.voice.Keyword

object SummaryJsonParser {
    /** Bolds each keyword block ([Keyword] or its text) where it occurs in [text], in its colour if it has one. */
    @JvmStatic
    fun highlightBlocks(text: String, blocks: List<*>): SpannableString {
        val s = SpannableString(text)
        for (b in blocks) {
            val word = (b as? Keyword)?.text ?: b as? String ?: continue
            if (word.isEmpty()) continue
            val color = (b as? Keyword)?.color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
            var i = text.indexOf(word)
            while (i >= 0) {
                s.setSpan(StyleSpan(Typeface.BOLD), i, i + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (color != null) s.setSpan(ForegroundColorSpan(color), i, i + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                i = text.indexOf(word, i + word.length)
            }
        }
        return s
    }
}
