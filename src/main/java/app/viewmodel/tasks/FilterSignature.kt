/*
 * Holds the search, date and sort settings; equality compares all five fields.
 */
package app.viewmodel.tasks

import java.time.LocalDate

data class FilterSignature(
    val searchQuery: String,
    val timeFilter: DateFilter,
    val customStart: LocalDate?,
    val customEnd: LocalDate?,
    val sortOption: SortOrder
)
