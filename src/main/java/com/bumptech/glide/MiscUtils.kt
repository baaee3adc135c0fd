package com.bumptech.glide

/** Text helpers the Q&A list uses: an answer's Markdown marks dropped for plain display. */
object MiscUtils {
    fun stripMarkdown(text: String): String = text
        .replace(Regex("(?m)^\\s*#{1,6}\\s*|(?m)^\\s*[-*+]\\s+|[*_`]{1,3}"), "")
        .trim()
}
