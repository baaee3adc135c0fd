package app.voice

/**
 * Only brief, overview, sections and keywords may be null; the rest are always present.
 */
data class ParsedSummary(
    val brief: String?,
    val overview: String?,
    val sections: List<String>?,
    val corePoints: List<String>,
    val keyDecisions: List<String>,
    val todos: List<String>,
    val basicInfo: Map<String, String>,
    val keywords: Map<String, String>?,
)
