/*
 * Holds one chat message's role, text and Long timestamp.
 */
package app.document.analysis

data class QaMessageItem(
    val role: String,
    val content: String,
    val timestamp: Long
)
