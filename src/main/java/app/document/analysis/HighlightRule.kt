/*
 * Pairs a regular expression with an integer color resource value.
 */
package app.document.analysis

internal data class HighlightRule(
    val regex: Regex,
    val colorRes: Int
)
