/*
 * Exposes a ComponentActivity's default ViewModelProvider.Factory as a no-argument function that
 * returns it.
 */
package app.document.analysis

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryLambda(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
