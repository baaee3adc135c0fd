/*
 * Holds a status label with color resource IDs for its background and text.
 */
package a4

data class DocumentStatusStyle(
    val label: String,
    val backgroundColorRes: Int,
    val textColorRes: Int
)
