package app.recording

/** The stages of the progress page of an imported file. */
enum class FileUploadState { UPLOADING, TRANSCRIBING, COMPLETED }
