package app.viewmodel.tasks

/** What the content check on stop decided: nothing, a warning, or the content is blocked. */
sealed class ModerationResult {
    object None : ModerationResult()
    object Warning : ModerationResult()
    object Blocked : ModerationResult()
}

/** A stop that was skipped: nothing is saved and the screen stays. */
object StopSkippedResult : ModerationResult()
