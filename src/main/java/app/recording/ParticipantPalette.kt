package app.recording

/** Styles of participant tags on the summary tab, taken in turn: background colour, emoji and a value. */
object ParticipantPalette {
    val colors = listOf("#3B82F6", "#10B981", "#F59E0B", "#EF4444", "#8B5CF6", "#EC4899")
    val emojis = listOf("🔵", "🟢", "🟡", "🔴", "🟣", "🌸")
    val values = listOf(0, 1, 2, 3, 4, 5)
}
