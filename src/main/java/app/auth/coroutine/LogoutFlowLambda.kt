/*
 * Logs the user out, but first settles any locally recorded abnormal voice or document usage with
 * the server. If either counter is positive, it uploads the counts alone or syncs them with the
 * latest voice note. When that sync fails it returns false, so the user stays logged in. Otherwise
 * it clears quota, database, preferences, user-info cache, view-model state and session, then
 * returns true. Any other exception triggers a best-effort clear and still returns true.
 */
package app.auth.coroutine

import android.util.Log
import app.voice.TranscriptionManager
import app.voice.UserInfoCache
import com.solvenia.vv.ui.auth.viewmodel.LoginViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 退出账号流程
 * 
 * 1. 判断是否有异常配额（语音或上传材料）。
 * 2. 有异常配额时，先与服务器同步；同步失败则禁止退出。
 * 3. 清空本地数据和配额后退出。
 * 4. 流程异常时仍强制清除本地数据并允许退出。
 */
suspend fun LoginViewModel.logoutFlow(): Boolean {
    return try {
        val quotaManager = localCache
        
        // 1. 判断是否有异常配额（语音或上传材料）
        val pendingVoice = quotaManager.prefs.getLong("abnormal_voice_used", 0L)
        val pendingDoc = quotaManager.prefs.getInt("abnormal_document_used", 0)
        
        // Either counter alone is enough: voice 0 with documents 2 still enters this block.
        if (pendingVoice > 0 || pendingDoc > 0) {
            // 2. 有异常配额，查找最近的语音记录
            val tmInst1 = TranscriptionManager.getInstance(getApplication())
            // A null result from the lookup is treated below the same as an empty transcription.
            val latest = withContext(Dispatchers.IO) {
                findLatestVoiceNote(tmInst1)
            }
            
            // Both an empty string and the literal "[]" count as having no content, so only the
            // counts are uploaded.
            if (latest == null || latest.transcriptionJson.length <= 0 || latest.transcriptionJson == "[]") {
                // 没有可同步的转写内容，只上传异常配额
                try {
                    val authRepositoryResult = appStorage.value
                    // A zero count is sent as null, and the Long voice counter is narrowed with
                    // toInt.
                    val usedVoice: Int? = if (pendingVoice > 0) pendingVoice.toInt() else null
                    val usedDoc: Int? = if (pendingDoc > 0) pendingDoc else null
                    
                    authRepositoryResult.logout(usedVoice, usedDoc)
                    
                    // 上传完成，重置本地异常配额
                    quotaManager.resetAbnormalUsage()
                } catch (e: Exception) {
                    Log.e("LoginViewModel", "异常配额同步失败", e)
                    mutablePhone.value = "系统异常，请稍后重试"
                    // This returns from logoutFlow itself, so the outer catch and the local
                    // cleanup are both skipped.
                    return false
                }
            } else {
                // 有转写内容，同步异常配额和内容
                try {
                    val syncSuccess = withContext(Dispatchers.IO) {
                        syncAbnormalContent(this@logoutFlow)
                    }
                    
                    if (!syncSuccess) {
                        // 同步失败，禁止退出，通知界面对应的记录
                        Log.e("LoginViewModel", "异常配额和内容同步失败，禁止退出")
                        // Publishes the note id and scenario so the UI can point at the record
                        // that failed to sync.
                        mutableUnsyncedNote.value = Pair(latest.noteId, latest.scenario)
                        return false
                    }
                    // 同步成功，重置异常配额
                    quotaManager.resetAbnormalUsage()
                } catch (e: Exception) {
                    Log.e("LoginViewModel", "异常配额和内容同步异常", e)
                    mutableUnsyncedNote.value = Pair(latest.noteId, latest.scenario)
                    return false
                }
            }
        }
        
        // 3. 清空本地数据和配额
        quotaManager.logout()
        withContext(Dispatchers.IO) {
            clearQuotaOnLogout(quotaManager)
        }
        
        // 清空本地数据库
        clearLocalDatabase()
        
        // 清空SharedPreferences
        clearSharedPreferences()
        
        // 清空用户信息缓存
        try {
            // A failure here is logged and does not stop the remaining cleanup.
            UserInfoCache.getInstance(getApplication()).prefs.edit().clear().apply()
        } catch (e: Exception) {
            Log.e("LoginViewModel", "清除用户信息缓存失败", e)
        }
        
        // 重置ViewModel状态
        clearViewModelState()
        
        accountRepository.clearSession()
        
        true
    } catch (e: Exception) {
        Log.e("LoginViewModel", "退出登录流程异常", e)
        
        // 即使失败，也要尝试清空本地数据（避免数据残留）
        try {
            // If one step in this block throws, the steps after it are skipped, except the
            // user-info cache clear, which has its own catch. This path does not call
            // clearQuotaOnLogout.
            val quotaManager = localCache
            quotaManager.logout()
            clearLocalDatabase()
            clearSharedPreferences()
            try {
                UserInfoCache.getInstance(getApplication()).prefs.edit().clear().apply()
            } catch (e2: Exception) {
                Log.e("LoginViewModel", "清除用户信息缓存失败", e2)
            }
            clearViewModelState()
            
            accountRepository.clearSession()
        } catch (e3: Exception) {
            Log.e("LoginViewModel", "强制清除本地数据失败", e3)
        }
        
        true // 即使失败，也允许退出（清空本地数据）
    }
}
