/*
 * Loads the three sync switches for the settings screen. It first checks membership through
 * getCurrentUserInfo, then reads the server settings through getSyncSettings, and falls back to
 * SharedPreferences when that call fails or anything throws. For a non-member all three values are
 * forced off. If the server had any of them on, SyncDisableCoroutine is launched in the caller's
 * scope. applySettings is the single sink that writes values to the switches and the enabled
 * fields, and the loading indicator stays on from start to the finally block.
 */
package app.sync

import android.util.Log
import com.solvenia.vv.ui.sync.SyncSettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.time.LocalDateTime

/**
 * 在当前协程作用域中加载同步设置
 */
suspend fun CoroutineScope.loadSyncSettings(activity: SyncSettingsActivity) {
    // The receiver scope is handed down so the private function can launch SyncDisableCoroutine
    // there instead of waiting for it.
    activity.loadSyncSettings(this)
}

/**
 * 加载同步设置
 */
private suspend fun SyncSettingsActivity.loadSyncSettings(scope: CoroutineScope) {
    updateLoadingState(true)
    try {
        // 先检查会员状态
        val resp = apiService.getCurrentUserInfo()
        // Membership needs a successful response, non-null data, memberType other than "FREE" and
        // an expiry strictly after now; a null expiry yields false, so a paid type with no expiry
        // counts as non-member.
        val isMember = if (resp.isSuccessful) {
            val info = resp.body()?.data
            info != null &&
                info.memberType != "FREE" &&
                info.memberExpireTime?.isAfter(LocalDateTime.now()) == true
        } else false

        val response = apiService.getSyncSettings()
        // A non-null body whose data is null still takes this branch, so all three switches
        // default to false instead of being read from prefs.
        if (response.isSuccessful && response.body() != null) {
            val settings = response.body()!!.data
            var syncRecordingFiles = settings?.syncRecordingFiles ?: false
            var syncDocumentFiles = settings?.syncDocumentFiles ?: false
            var syncTextToSpeechFiles = settings?.syncTextToSpeechFiles ?: false
            
            // 如果不是会员，强制关闭所有同步开关
            if (!isMember) {
                if (syncRecordingFiles || syncDocumentFiles || syncTextToSpeechFiles) {
                    // Fires only when at least one server value was on, and it is not awaited, so
                    // the switches below show off without waiting for it.
                    scope.launch { this@loadSyncSettings.SyncDisableCoroutine() }
                }
                syncRecordingFiles = false
                syncDocumentFiles = false
                syncTextToSpeechFiles = false
            }
            
            applySettings(syncRecordingFiles, syncDocumentFiles, syncTextToSpeechFiles)
        } else {
            // 如果接口调用失败，从本地SharedPreferences读取
            loadFromPrefs(isMember)
        }
        
    } catch (e: Exception) {
        Log.e("SyncSettingsActivity", "加载设置失败", e)
        // 如果接口调用失败，从本地SharedPreferences读取
        var isMember = false
        try {
            val resp = apiService.getCurrentUserInfo()
            isMember = if (resp.isSuccessful) {
                val info = resp.body()?.data
                info != null &&
                    info.memberType != "FREE" &&
                    info.memberExpireTime?.isAfter(LocalDateTime.now()) == true
            } else false
        } catch (e2: Exception) {
            Log.e("SyncSettingsActivity", "检查会员状态失败", e2)
        }
        loadFromPrefs(isMember)
    } finally {
        // Runs even if the fallback itself throws, so the loading indicator is always cleared.
        updateLoadingState(false)
    }
}

/**
 * 从本地SharedPreferences加载设置
 */
private fun SyncSettingsActivity.loadFromPrefs(isMember: Boolean) {
    // Each key reads as false when it is absent.
    var syncRecordingFiles = prefs.getBoolean("sync_recording_files", false)
    var syncDocumentFiles = prefs.getBoolean("sync_document_files", false)
    var syncTextToSpeechFiles = prefs.getBoolean("sync_text_to_speech_files", false)
    
    // 如果不是会员，强制关闭所有开关
    if (!isMember) {
        syncRecordingFiles = false
        syncDocumentFiles = false
        syncTextToSpeechFiles = false
    }
    
    applySettings(syncRecordingFiles, syncDocumentFiles, syncTextToSpeechFiles)
}

/**
 * 应用设置到UI
 */
private fun SyncSettingsActivity.applySettings(syncRecordingFiles: Boolean, syncDocumentFiles: Boolean, syncTextToSpeechFiles: Boolean) {
    // The flag is raised only around the isChecked writes and the enabled fields, which marks them
    // as programmatic for code that checks it; appearance updates run after it is lowered.
    restoringState = true
    binding.switchSyncRecordingFiles.isChecked = syncRecordingFiles
    binding.switchSyncDocumentFiles.isChecked = syncDocumentFiles
    binding.switchSyncTextToSpeechFiles.isChecked = syncTextToSpeechFiles
    recordingEnabled = syncRecordingFiles
    documentEnabled = syncDocumentFiles
    textToSpeechEnabled = syncTextToSpeechFiles
    restoringState = false
    updateSwitchAppearance(binding.switchSyncRecordingFiles, syncRecordingFiles)
    updateSwitchAppearance(binding.switchSyncDocumentFiles, syncDocumentFiles)
    updateSwitchAppearance(binding.switchSyncTextToSpeechFiles, syncTextToSpeechFiles)
}
