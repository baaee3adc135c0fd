/*
 * Holds a titled section with a start time string and untyped points.
 */
package app.voice

data class Section(val title: String, val startTime: String, val points: List<Any?>)
