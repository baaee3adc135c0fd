package app.recording

/** The formats the result screen's export dialog offers. */
enum class ExportFormat { WORD, SRT, TXT }
