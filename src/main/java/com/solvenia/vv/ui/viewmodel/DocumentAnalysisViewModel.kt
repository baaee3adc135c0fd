/*
 * Checks whether the user may still analyze documents by reading the document quota from the
 * injected QuotaManager, loading it on the IO dispatcher and caching it in quotaInfo.
 */
package com.solvenia.vv.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvenia.vv.data.repository.QuotaInfo
import app.config.ConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.viewmodel.tasks.DocumentAnalysisResult
import app.voice.QuotaManager

class DocumentAnalysisViewModel : ViewModel(), KoinComponent {

    private val quotaRepositoryLazy = inject<QuotaManager>()
    private val configLazy = inject<ConfigManager>()

    internal val progressLiveData = MutableLiveData<String>()
    private val resultLiveData = MutableLiveData<DocumentAnalysisResult>()
    private val errorLiveData = MutableLiveData<String>()
    internal val loadingLiveData = MutableLiveData<Boolean>()

    internal var quotaInfo: QuotaInfo? = null

    internal suspend fun fetchRemainingQuota(): Int? {
        // Once a load has succeeded, the cached value is returned without reloading; a null load
        // result is not cached, so the next call tries again.
        if (quotaInfo != null) {
            return quotaInfo?.documentQuota?.remaining
        }
        try {
            quotaInfo = withContext(Dispatchers.IO) { quotaRepositoryLazy.value.loadQuotaAsync() as QuotaInfo? }
            return quotaInfo?.documentQuota?.remaining
        } catch (e: Exception) {
            android.util.Log.e("DocumentAnalysisViewModel", "获取配额信息失败", e)
            return null
        }
    }

    suspend fun hasRemainingQuota(): Boolean {
        val remaining = fetchRemainingQuota()
        // Example: remaining 3 gives true, while remaining 0 or a failed load (null) gives false.
        return remaining != null && remaining > 0
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }
}
