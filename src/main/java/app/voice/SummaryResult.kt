/*
 * Carries a summary's status string with its optional model name and JSON.
 */
package app.voice

data class SummaryResult(val status: String, val model: String?, val json: String?)
