package app.voice

/** What an export or download task produces, with the extension of its local file. */
enum class ExportType(val extension: String) {
    TRANSCRIPTION("docx"), TRANSCRIPT("docx"), SUMMARY("docx"), DOCUMENT("docx"),
    PLAIN_TEXT("txt"), SUBTITLE("srt"), RECORDING("m4a"), ORIGINAL_RECORDING("m4a")
}
