package app.voice

/** What an export or download task produces, with the extension of its local file (readers switch on SUMMARY 0, TRANSCRIPTION 1). */
enum class ExportType(val extension: String) {
    SUMMARY("docx"), TRANSCRIPTION("docx"), TRANSCRIPT("docx"), DOCUMENT("docx"),
    PLAIN_TEXT("txt"), SUBTITLE("srt"), RECORDING("m4a"), ORIGINAL_RECORDING("m4a")
}
