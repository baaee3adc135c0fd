/*
 * Supplies CreationExtras lazily for a ViewModel lookup: each call reads the owner through its
 * Lazy, so the owner is resolved only when extras are first requested.
 */
package app.recording

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * @Type CreationExtrasLambda
 * @Desc viewModels 的 CreationExtras 提供者：取 ViewModelStoreOwner 的默认 CreationExtras，
 *       没有时返回空的 CreationExtras。
 */
class CreationExtrasLambda(
    private val viewModelLazy: Lazy<ViewModelStoreOwner>,
    private val variant: Int
) : (() -> CreationExtras) {
    override fun invoke(): CreationExtras {
        val owner = viewModelLazy.value
        // Owners without a default factory get CreationExtras.Empty instead of an error.
        return if (owner is HasDefaultViewModelProviderFactory)
            owner.defaultViewModelCreationExtras
        else CreationExtras.Empty
    }
}
