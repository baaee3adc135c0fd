package app.sync

import android.widget.Toast
import com.solvenia.vv.data.api.UpdateSyncSettingsRequest
import com.solvenia.vv.ui.sync.SyncSettingsActivity

/**
 * Sends all three switches in one request: the new recording value plus the document and
 * text-to-speech switches as currently shown.
 */
suspend fun SyncSettingsActivity.saveRecordingSyncSettings(desired: Boolean) {
    busy = true
    updateLoadingState(true)

    try {
        val request = UpdateSyncSettingsRequest(
            desired,
            binding.switchSyncDocumentFiles.isChecked,
            binding.switchSyncTextToSpeechFiles.isChecked
        )

        val response = apiService.updateSyncSettings(request)
        if (!response.isSuccessful) {
            // The flag is raised only around the programmatic revert, so code that checks it can
            // tell this reset apart from a user toggle.
            recordingEnabled = !desired // the listener stored the toggle first; the server keeps the value before it
            restoringState = true
            binding.switchSyncRecordingFiles.isChecked = recordingEnabled
            restoringState = false
            updateSwitchAppearance(binding.switchSyncRecordingFiles, recordingEnabled)
            Toast.makeText(this, "保存设置失败", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        recordingEnabled = !desired
        restoringState = true
        binding.switchSyncRecordingFiles.isChecked = recordingEnabled
        restoringState = false
        updateSwitchAppearance(binding.switchSyncRecordingFiles, recordingEnabled)
        Toast.makeText(this, "保存设置失败: ${e.message}", Toast.LENGTH_SHORT).show()
    } finally {
        // Runs on success, failure and exception alike, so busy never stays set.
        busy = false
        updateLoadingState(false)
    }
}
