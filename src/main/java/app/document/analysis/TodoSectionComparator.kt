/*
 * Compares untyped items, with sortKind choosing both the cast and the key. A list must hold only
 * the type its kind expects, or compare throws ClassCastException.
 */
package app.document.analysis

import app.voice.Keyword
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.AnalysisSection
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import kotlin.comparisons.compareValues

/**
 * 按 sortKind 选择比较规则：章节顺序、待办来源或创建时间（倒序）、转写片段起始时间、关键词位置，其余按整型数组首元素比较。
 */
class TodoSectionComparator(private val sortKind: Int) : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int = when (sortKind) {
        // Sections with a null order get Int.MAX_VALUE and sort last.
        0, 1, 2 -> compareValues((o1 as AnalysisSection).order ?: Int.MAX_VALUE, (o2 as AnalysisSection).order ?: Int.MAX_VALUE)
        3 -> compareValues(sourceRank((o1 as TodoEntity).sourceType), sourceRank((o2 as TodoEntity).sourceType))
        6 -> compareValues(voiceMarkRank((o1 as TodoEntity).sourceType), voiceMarkRank((o2 as TodoEntity).sourceType))
        // The arguments are swapped, so a newer createdAt comes first.
        4 -> compareValues((o2 as TodoEntity).createdAt, (o1 as TodoEntity).createdAt)
        5, 8, 9, 10 -> compareValues((o1 as TranscriptionSegment).startTime, (o2 as TranscriptionSegment).startTime)
        7 -> compareValues((o1 as Keyword).startIndex, (o2 as Keyword).startIndex)
        else -> { val (a, b) = ((o1 as IntArray)[0] to (o2 as IntArray)[0]); if (a < b) -1 else if (a == b) 0 else 1 }
    }
    private fun sourceRank(sourceType: String): Int = when (sourceType) { "VOICE_MARK" -> 0; "AI_EXTRACTED", "DOCUMENT_ANALYSIS", "DOCUMENT" -> 1; else -> 2 }
    private fun voiceMarkRank(sourceType: String?): Int = when (sourceType) { "VOICE_MARK" -> 0; "AI_EXTRACTED" -> 1; else -> 2 }
}
