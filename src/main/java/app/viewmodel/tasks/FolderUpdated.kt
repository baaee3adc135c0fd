package app.viewmodel.tasks

/** 文件夹已变更，携带对应笔记的 noteId。 */
data class FolderUpdated(val noteId: String) : ActionResult()
