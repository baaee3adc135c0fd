package app.recording

/** RecordingFileClickListener runs its two tasks as calls: the quota check before the picker, then the upload. */
suspend operator fun QuotaCheckCoroutine.invoke() = run()

suspend operator fun RecordingFileUploadTask.invoke() = run()
