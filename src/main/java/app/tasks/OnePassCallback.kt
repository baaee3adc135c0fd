package app.tasks

/** The record permission dialog's no-op actions: cancel, user agreement and privacy links. */
object OnePassCallback {
    val onDenied: () -> Unit = {}
    val onCancelled: () -> Unit = {}
    val onDismissed: () -> Unit = {}
}
