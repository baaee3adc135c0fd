/*
 * Completes the wrapped deferred with true when invoked as a no-argument function, whatever index
 * it holds.
 */
package app.tasks

import kotlinx.coroutines.CompletableDeferred

internal class DeferredCompleter(
    private val deferred: CompletableDeferred<Boolean>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> deferred.complete(true)
            else -> deferred.complete(true)
        }
    }
}
