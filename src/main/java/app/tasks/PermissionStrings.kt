package app.tasks

/** Shared no-op dialog actions. */
object PermissionStrings {
    val watchAdHandler: () -> Unit = {}
    val cancelHandler: () -> Unit = {}
    val SHARE_OPTION: () -> Unit = {}
}
