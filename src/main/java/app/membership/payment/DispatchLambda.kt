/*
 * Wraps a function with no arguments. Kinds 0 to 2 run the block and return Unit, and any other
 * kind returns the block's result cast to ViewModelStoreOwner.
 */
package app.membership.payment

import androidx.lifecycle.ViewModelStoreOwner

internal class DispatchLambda(val kind: Int, val block: () -> Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> { invokeBlock(); Unit }
        1 -> { invokeBlock(); Unit }
        2 -> { invokeBlock(); Unit }
        else -> block() as ViewModelStoreOwner
    }
    fun invokeBlock() { block() }
}
