/*
 * An ActionResult variant holding an error message, printed as Error(message=...).
 */
package app.viewmodel.tasks

/**
 * 发生错误
 */
data class ErrorState(val message: String) : ActionResult() {
    override fun toString(): String = "Error(message=$message)"
}
