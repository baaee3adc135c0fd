package app.sync

import android.widget.Toast
import com.solvenia.vv.data.api.UpdateSyncSettingsRequest
import com.solvenia.vv.ui.sync.SyncSettingsActivity

/**
 * Builds the full three-flag request, taking recording and document from the switches and
 * text-to-speech from the new value.
 */
suspend fun SyncSettingsActivity.saveTextToSpeechSyncSettings(desired: Boolean) {
    busy = true
    updateLoadingState(true)

    try {
        val request = UpdateSyncSettingsRequest(
            binding.switchSyncRecordingFiles.isChecked,
            binding.switchSyncDocumentFiles.isChecked,
            desired
        )

        val response = apiService.updateSyncSettings(request)
        if (!response.isSuccessful) {
            // A rejected response reverts the switch to the last known state, with the flag
            // bracketing only the assignment.
            textToSpeechEnabled = !desired // the listener stored the toggle first; the server keeps the value before it
            restoringState = true
            binding.switchSyncTextToSpeechFiles.isChecked = textToSpeechEnabled
            restoringState = false
            updateSwitchAppearance(binding.switchSyncTextToSpeechFiles, textToSpeechEnabled)
            Toast.makeText(this, "保存设置失败", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        textToSpeechEnabled = !desired
        restoringState = true
        binding.switchSyncTextToSpeechFiles.isChecked = textToSpeechEnabled
        restoringState = false
        updateSwitchAppearance(binding.switchSyncTextToSpeechFiles, textToSpeechEnabled)
        Toast.makeText(this, "保存设置失败: ${e.message}", Toast.LENGTH_SHORT).show()
    } finally {
        // Clears the busy state whichever way the request ended.
        busy = false
        updateLoadingState(false)
    }
}
