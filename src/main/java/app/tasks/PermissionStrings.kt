package app.tasks

/** Shared no-op dialog actions and button texts. */
object PermissionStrings {
    val watchAdHandler: () -> Unit = {}
    val cancelHandler: () -> Unit = {}
    val SHARE_OPTION: () -> Unit = {}
    const val addQuota = "购买配额"
    const val defaultId = "取消"
}
