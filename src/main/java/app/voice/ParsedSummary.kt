package app.voice

/**
 * Only brief, overview, sections and keywords may be null; the rest are always present.
 */
data class ParsedSummary(
    val brief: String?,
    val overview: String?,
    val sections: List<SummarySection>?,
    val corePoints: List<String>,
    val keyDecisions: List<String>,
    val todos: List<String>,
    val basicInfo: Map<String, String>,
    val keywords: Map<String, Any?>?,
)

/** One chapter of a summary: its title, start time and points. */
data class SummarySection(val title: String?, val startTime: String?, val points: List<String>)
