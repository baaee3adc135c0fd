/*
 * Each invoke calls the wrapped callback with true, acting as a no-argument function.
 */
package app.recording

/**
 * 包装回调的 Runner，确保传递 true。
 */
internal class TrueCallbackRunner(private val kind: Int, private val callback: (Boolean) -> Unit) : Function0<Unit> {
    override fun invoke(): Unit {
        callback(true)
    }
}
