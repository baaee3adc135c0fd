/*
 * Loads the quota through the fragment's quotaManager and passes it to updateQuotaDisplay.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.ui.voice.VoiceNoteFragment

/** Reloads the quota and shows it in VoiceNoteFragment. */
class QuotaRefreshTask(
    private val fragment: VoiceNoteFragment
) {
    suspend fun run() {
        // Any exception, including a failed cast to QuotaInfo, is only logged, and the display is
        // not updated.
        try {
            val quota = fragment.quotaManager.loadQuotaAsync()
            fragment.updateQuotaDisplay(quota as QuotaInfo)
        } catch (e: Exception) {
            Log.e("VoiceNoteFragment", "刷新配额显示失败", e)
        }
    }
}
