/*
 * An ActionResult variant holding the id of a deleted note, printed as Deleted(noteId=...).
 */
package app.viewmodel.tasks

/**
 * 成功删除笔记
 */
data class DeletedState(val noteId: String) : ActionResult() {
    override fun toString(): String = "Deleted(noteId=$noteId)"
}
