package com.solvenia.vv.ui.auth.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.auth.coroutine.ClearAllDataAction
import app.auth.coroutine.YidunLogin
import app.voice.UserInfoCache
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.repository.AuthRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import app.voice.AuthTokenStore
import app.voice.QuotaManager
import app.voice.TranscriptionManager

/**
 * Exposes login state as LiveData. In loggedIn and phoneNumber, null means no value has been set
 * yet.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application), KoinComponent {

    val _loading = MutableLiveData<Boolean>()
    val mutableLoading get() = _loading
    val loading: LiveData<Boolean> = _loading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    val mutableLoggedIn = MutableLiveData<Boolean?>()
    val _isLoggedIn get() = mutableLoggedIn
    private val _loggedIn get() = mutableLoggedIn
    val loggedIn: LiveData<Boolean?> = _loggedIn

    // 提示文字（登录错误等）
    val mutablePhone = MutableLiveData<String?>()
    val _phone get() = mutablePhone
    private val _phoneNumber get() = mutablePhone
    val phoneNumber: LiveData<String?> = _phoneNumber

    // 退出时未同步的记录 (noteId, scenario)
    val mutableResult = MutableLiveData<Pair<String, String>?>()
    val mutableUnsyncedNote get() = mutableResult
    private val _result get() = mutableResult
    val result: LiveData<Pair<String, String>?> = _result

    // 验证码倒计时（秒）
    val mutableError = MutableLiveData<Int>()
    val countdown: LiveData<Int> = mutableError

    val localCache by inject<QuotaManager>()
    val appStorage = inject<AuthRepository>()
    val accountRepository by inject<AuthTokenStore>()
    val networkService by inject<QuotaManager>()
    val clearService by inject<QuickNoteApiService>()

    var coroutineJob: Job? = null

    /**
     * The coroutine runs in viewModelScope, so clearing the ViewModel cancels it.
     */
    fun login(accessToken: String, accessCode: String, phoneNumber: String) {
        // 使用 viewModelScope.launch 作为根协程的启动器
        YidunLogin(accessToken, accessCode, phoneNumber)
    }

    /**
     * 在后台线程清理缓存，避免阻塞主线程
     */
    suspend fun clearCacheInBackground() {
        // Any exception from reset is swallowed, so callers carry on as if it had succeeded.
        try {
            // 清理本地缓存，内部切换到IO线程执行
            withContext(Dispatchers.IO) { networkService.clearCachedQuota() }
        } catch (e: Exception) {
            // 清理失败时忽略
        }
    }

    /**
     * 清除所有相关的SharedPreferences缓存
     */
    fun clearSharedPreferences() {
        // All steps share one try. A throw in an earlier step skips every later clear.
        try {
            networkService.clearAllQuotaPrefs()
            // apply() writes to disk asynchronously, but the in-memory preferences are empty right
            // away.
            UserInfoCache.getInstance(getApplication<Application>()).prefs.edit().clear().apply()
            
            // 清除其他可能缓存用户数据的SharedPreferences
            val mainViewModelCache = getApplication<Application>().getSharedPreferences("main_view_model", Context.MODE_PRIVATE)
            // These file names must match the names their readers use. If a name changes here, the
            // old file is left uncleared.
            mainViewModelCache.edit().clear().apply()
            
            val refreshFlags = getApplication<Application>().getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
            refreshFlags.edit().clear().apply()
            
            val contentSyncFlags = getApplication<Application>().getSharedPreferences("content_sync_flags", Context.MODE_PRIVATE)
            contentSyncFlags.edit().clear().apply()
            
            val quotaRefreshFlags = getApplication<Application>().getSharedPreferences("quota_refresh_flags", Context.MODE_PRIVATE)
            quotaRefreshFlags.edit().clear().apply()
            
            val abnormalSyncStatus = getApplication<Application>().getSharedPreferences("abnormal_sync_status", Context.MODE_PRIVATE)
            abnormalSyncStatus.edit().clear().apply()
            
            
        } catch (e: Exception) {
            Log.e("LoginViewModel", "清除SharedPreferences缓存失败", e)
        }
    }

    /**
     * 通过数据同步流程清除本地数据库
     */
    suspend fun clearLocalDatabase() {
        try {
            // 在IO线程执行数据库清理操作
            withContext(Dispatchers.IO) {
                // 清除所有转录记录
                ClearAllDataAction(this@LoginViewModel)()
            }
            
        } catch (e: Exception) {
            // The failure is only logged and is not reported to the caller.
            Log.e("LoginViewModel", "清除本地数据库失败", e)
        }
    }

    /**
     * 在主线程清除ViewModel状态
     */
    suspend fun clearViewModelStateOnMain() = withContext(Dispatchers.Main) {
        // LiveData setValue must be called on the main thread, so suspend callers on any
        // dispatcher should use this wrapper.
        clearViewModelState()
    }

    /**
     * 清除ViewModel状态
     */
    fun clearViewModelState() {
        // If this is called off the main thread, setValue throws and this catch only logs it.
        try {
            // 重置登录相关的LiveData状态
            _loading.value = false
            // An empty string, not null, so observers can tell a cleared number apart from one
            // that was never set.
            _phoneNumber.value = ""
            _loggedIn.value = false
            
            // 清除MainViewModel的SharedPreferences缓存
            // 这需要在MainViewModel中处理，通过标记来通知
            val logoutFlags = getApplication<Application>().getSharedPreferences("logout_flags", Context.MODE_PRIVATE)
            // Readers check this key name, so it must stay in sync with them.
            logoutFlags.edit().putBoolean("should_clear_main_viewmodel", true).apply()
            
        } catch (e: Exception) {
            Log.e("LoginViewModel", "清除ViewModel状态失败", e)
        }
    }


    fun getUrlConfig() = get<app.config.ConfigManager>().getUrls()

    fun findLatestVoiceNote(tm: TranscriptionManager) = tm.noteDao.getRecentNotes(1).firstOrNull()

    fun clearQuotaOnLogout(quotaManager: QuotaManager) = quotaManager.clearAllQuotaPrefs()

    /** 同步异常配额和最近一条录音的内容，如停止录音时：录音文件先传 OSS，再 POST quota/device/usage-with-transcription。 */
    suspend fun syncAbnormalContent(vm: LoginViewModel): Boolean {
        val seconds = vm.localCache.prefs.getLong("abnormal_voice_used", 0L)
        val note = findLatestVoiceNote(TranscriptionManager.getInstance(getApplication())) ?: return false
        val ossUrl = app.voice.RealtimeRecordingUploader(getApplication(), get<app.config.ConfigManager>(), note.noteId).upload()
        return app.voice.VoiceQuotaSync(seconds, vm.localCache, note, ossUrl).sync()
    }

    /** 已登录时再次登录：先结束旧会话。 */
    fun prepareForRelogin(): Boolean {
        accountRepository.clearSession()
        return true
    }

    override fun onCleared() {
        super.onCleared()
        // 当 ViewModel 不再使用，取消相关的协程任务
        coroutineJob?.cancel()
    }
}
