package app.viewmodel.tasks

/** What the inactivity check found (VoiceRecordTimeoutCheck marks a recording without content). */
enum class DetectRiskStep {
    NO_CONTENT
}
