/*
 * Describes one export choice; enabled defaults to true, statusText to null and showRegenerate to
 * false.
 */
package app.dialog

import app.voice.ExportType

data class DownloadOption(
    val type: ExportType,
    val title: String,
    val visible: Boolean,
    val enabled: Boolean = true,
    val statusText: String? = null,
    val showRegenerate: Boolean = false
)
