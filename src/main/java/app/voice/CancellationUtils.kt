package app.voice

import java.util.concurrent.CancellationException

/** Whether an error is (or was caused by) a cancellation, which callers end on silently. */
object CancellationUtils {
    fun isCancelledException(e: Throwable): Boolean =
        generateSequence(e) { it.cause }.take(10).any { it is CancellationException }
}
