/*
 * Holds the personal center's profile LiveData and the steps that clear local state at logout.
 * loadProfile launches LogoutFlowTask with this view model. clearLocalCaches wipes quota
 * preferences, the transcription manager's current note and speaker preferences, and several
 * SharedPreferences files, including main_view_model. resetViewModelState empties the profile
 * LiveData and sets should_clear_main_viewmodel in logout_flags, a file clearLocalCaches leaves
 * untouched. All dependencies come lazily from Koin.
 */
package com.solvenia.vv.ui.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.User
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.voice.AuthTokenStore
import app.voice.TranscriptionManager
import app.voice.QuotaManager
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PersonalCenterViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    
    private val TAG = "PersonalCenterViewModel"
    
    /**
     * This holds the Lazy itself, not the service; callers read .value, which resolves from Koin
     * on first access.
     */
    val lazyApi = inject<QuickNoteApiService>()
    private val quotaRepository: QuickNoteApiService by inject()
    private val tokenStore: AuthTokenStore by inject()
    private val quotaPolicy: QuotaManager by inject()
    val authRepository: com.solvenia.vv.data.repository.AuthRepository by inject()
    /**
     * prefs and quotaManager are getters over the injected delegates, so the Koin lookup happens
     * on first access through any of these names.
     */
    val prefs get() = tokenStore
    val quotaManager get() = quotaPolicy
    
    val mutableProfile = MutableLiveData<User?>()
    val profile: LiveData<User?> = mutableProfile
    
    private val mutableAvatarUrl = MutableLiveData<String?>()
    
    private val mutableIsLoggedIn = MutableLiveData<Boolean>()
    
    val mutableNickname = MutableLiveData<String>()
    val nickname: LiveData<String> = mutableNickname
    
    val mutableIsVerified = MutableLiveData<Boolean>()
    val isVerified: LiveData<Boolean> = mutableIsVerified
    /**
     * Returns the same LiveData object as isVerified.
     */
    val memberStatus: LiveData<Boolean> get() = isVerified

    // True while the profile request runs (UserInfoLoader)
    val loadingState = MutableLiveData<Boolean>()
    
    // The note a logout could not sync (noteId, scenario)
    val mutableMessage = MutableLiveData<Pair<String, String>?>()
    val message: LiveData<Pair<String, String>?> = mutableMessage

    fun getDataSource(): QuotaManager = quotaPolicy
    
    /**
     * Logs out through LogoutFlowTask: reports or syncs abnormal usage, then clears stored
     * preferences, resets LiveData and writes the logout flag (logout_flags survives the clearing).
     */
    fun loadProfile() {
        viewModelScope.launch {
            // The trailing () calls the task's invoke operator inside viewModelScope, so the flow
            // is cancelled when the scope is.
            app.viewmodel.tasks.LogoutFlowTask(this@PersonalCenterViewModel)()
        }
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }
    
    /**
     * 清除所有本地缓存数据
     */
    fun clearLocalCaches(model: PersonalCenterViewModel = this) {
        // The steps run in order inside a single try. An exception at any step skips every later
        // step and is only logged.
        try {
            val context = model.getApplication<Application>()
            model.getDataSource().clearAllQuotaPrefs()
            
            // getInstance is called once for each use with the same context.
            TranscriptionManager.getInstance(context).clearCurrentNote()
            
            TranscriptionManager.getInstance(context).speakerPrefs.edit().clear().apply()
            
            // 清除MainViewModel的SharedPreferences
            val mainViewModelPrefs = context.getSharedPreferences("main_view_model", Context.MODE_PRIVATE)
            // This removes has_loaded_todos and deleted_note_ids, which MainViewModel reads; apply
            // writes in the background.
            mainViewModelPrefs.edit().clear().apply()
            
            // 清除各种刷新标志
            val refreshPrefs = context.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
            refreshPrefs.edit().clear().apply()
            
            val contentSyncPrefs = context.getSharedPreferences("content_sync_flags", Context.MODE_PRIVATE)
            contentSyncPrefs.edit().clear().apply()
            
            val quotaRefreshPrefs = context.getSharedPreferences("quota_refresh_flags", Context.MODE_PRIVATE)
            quotaRefreshPrefs.edit().clear().apply()
            
            // abnormal_sync_status is cleared last, so a failure in an earlier step leaves it
            // intact.
            val abnormalSyncPrefs = context.getSharedPreferences("abnormal_sync_status", Context.MODE_PRIVATE)
            abnormalSyncPrefs.edit().clear().apply()
        } catch (e: Exception) {
            Log.e(TAG, "清除SharedPreferences缓存失败", e)
        }
    }
    
    /**
     * 重置ViewModel状态
     */
    fun resetViewModelState(model: PersonalCenterViewModel = this) {
        // Setting LiveData.value off the main thread throws, which is caught here and means the
        // logout flag below is never written.
        try {
            val context = model.getApplication<Application>()
            // 重置所有LiveData为初始状态
            model.mutableProfile.value = null
            model.mutableAvatarUrl.value = null
            model.mutableIsLoggedIn.value = false
            model.mutableNickname.value = ""
            model.mutableIsVerified.value = false
            
            // 标记需要清除MainViewModel的状态
            val logoutPrefs = context.getSharedPreferences("logout_flags", Context.MODE_PRIVATE)
            // logout_flags is not among the files clearLocalCaches clears, so this flag survives
            // whichever of the two methods runs first.
            logoutPrefs.edit().putBoolean("should_clear_main_viewmodel", true).apply()
        } catch (e: Exception) {
            Log.e(TAG, "清除ViewModel状态失败", e)
        }
    }
}
