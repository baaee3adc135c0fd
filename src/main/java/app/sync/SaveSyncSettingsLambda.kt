/*
 * Sends the three sync values to the server, taking the document value from the argument and the
 * other two from the switches. On a non-success response or an exception, only the document switch
 * is rolled back, under the restoringState flag, and a toast is shown. isLoading and the loading
 * indicator stay set for the call and are cleared in finally.
 */
package app.sync

import android.widget.Toast
import com.solvenia.vv.data.api.UpdateSyncSettingsRequest
import com.solvenia.vv.ui.sync.SyncSettingsActivity

/**
 * 保存同步设置，失败时恢复文档同步开关
 */
suspend fun SyncSettingsActivity.saveSyncSettings(syncDocuments: Boolean) {
    saveSyncSettingsToServer(syncDocuments)
}

/**
 * 保存同步设置到服务器
 */
private suspend fun SyncSettingsActivity.saveSyncSettingsToServer(syncDocuments: Boolean) {
    isLoading = true
    updateLoadingState(true)
    try {
        // The recording and text-to-speech values are whatever those switches show at call time.
        val request = UpdateSyncSettingsRequest(
            syncRecordingFiles = binding.switchSyncRecordingFiles.isChecked,
            syncDocumentFiles = syncDocuments,
            syncTextToSpeechFiles = binding.switchSyncTextToSpeechFiles.isChecked
        )
        
        val response = apiService.updateSyncSettings(request)
        if (!response.isSuccessful) {
            documentEnabled = !syncDocuments // the listener stored the toggle first; the server keeps the value before it
            restoringState = true
            binding.switchSyncDocumentFiles.isChecked = documentEnabled
            restoringState = false
            updateSwitchAppearance(binding.switchSyncDocumentFiles, documentEnabled)
            Toast.makeText(this@saveSyncSettingsToServer, "保存设置失败", Toast.LENGTH_SHORT).show()
        }
        
    } catch (e: Exception) {
        // Same rollback as a non-success response: saving true that throws sets documentEnabled to
        // false and unchecks the switch.
        documentEnabled = !syncDocuments
        restoringState = true
        binding.switchSyncDocumentFiles.isChecked = documentEnabled
        restoringState = false
        updateSwitchAppearance(binding.switchSyncDocumentFiles, documentEnabled)
        Toast.makeText(this@saveSyncSettingsToServer, "保存设置失败: ${e.message}", Toast.LENGTH_SHORT).show()
    } finally {
        // Cleared on every path, including after a failure toast.
        isLoading = false
        updateLoadingState(false)
    }
}
