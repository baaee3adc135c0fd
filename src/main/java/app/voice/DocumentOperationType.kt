package app.voice

/** Paid operations a membership (or a single payment) unlocks. */
enum class DocumentOperationType { EXPORT_RECORDING_TRANSCRIPTION, EXPORT_RECORDING_SUMMARY, EXPORT_DOCUMENT_SUMMARY, DOWNLOAD_TTS_AUDIO }
