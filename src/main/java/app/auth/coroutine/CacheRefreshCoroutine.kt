/*
 * Starts a coroutine in the view model's scope that refreshes the local cache on the IO
 * dispatcher, without blocking the caller.
 */
package app.auth.coroutine

import androidx.lifecycle.viewModelScope
import com.solvenia.vv.ui.auth.viewmodel.LoginViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 缓存刷新
 */
fun LoginViewModel.CacheRefresh() {
            viewModelScope.launch {
        withContext(Dispatchers.IO) {
            localCache.refreshCache()
        }
    }
}
