package app.viewmodel.tasks

/** Why the live recognition failed (VoiceRecordLambda records a connection timeout). */
enum class FailureReason {
    CONNECTION_TIMEOUT
}
