package app.summary

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import app.voice.Keyword
import app.voice.ParsedSummary
import app.voice.SummarySection
import com.google.gson.Gson
import com.google.gson.JsonObject

/** Reads an AI summary JSON (brief, overview, sections, core_points, key_decisions, todos, basic_info, keywords) and highlights its keywords. */
object SummaryJsonParser {
    fun parseSummaryJson(json: String): ParsedSummary {
        val o = Gson().fromJson(json, JsonObject::class.java)
        fun str(k: String) = o.get(k)?.takeIf { it.isJsonPrimitive }?.asString
        fun list(k: String) = o.get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
        @Suppress("UNCHECKED_CAST")
        fun map(k: String) = o.get(k)?.let { Gson().fromJson(it, Map::class.java) as Map<String, Any?>? }
        val sections = o.get("sections")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }?.map { s ->
            SummarySection(s.get("title")?.asString, s.get("startTime")?.asString, s.getAsJsonArray("points")?.map { it.asString } ?: emptyList())
        }
        return ParsedSummary(str("brief"), str("overview"), sections, list("core_points"), list("key_decisions"), list("todos"),
            map("basic_info")?.mapValues { it.value.toString() } ?: emptyMap(), map("keywords"))
    }

    /** [text] with each keyword in bold and its colour (or the accent colour); positions from the keyword, else its first occurrence. */
    fun buildHighlightedText(text: String, keywords: List<Keyword>?): SpannableString {
        val s = SpannableString(text)
        keywords?.forEach { k ->
            val start = if (k.startIndex in 0..text.length && k.endIndex in k.startIndex..text.length) k.startIndex else text.indexOf(k.text)
            if (start < 0) return@forEach
            val end = if (start == k.startIndex) k.endIndex else start + k.text.length
            val color = runCatching { Color.parseColor(k.color) }.getOrDefault(Color.parseColor("#3B82F6"))
            s.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            s.setSpan(StyleSpan(android.graphics.Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return s
    }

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
