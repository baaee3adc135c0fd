/*
 * Refreshes the quota text on the text-to-speech fragment by awaiting the quota manager's update
 * and passing the result to the fragment's static text updater, logging any exception instead of
 * throwing.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.ui.voice.TextToSpeechFragment

internal class RefreshTtsQuota(
    private val fragment: TextToSpeechFragment
) {
    suspend fun refresh() {
        try {
            fragment.ttsViewModel().currentState()
            val quota = fragment.quotaManager.updateQuotaAsync(true)
            fragment.ttsViewModel().currentState()
            TextToSpeechFragment.updateQuotaText(fragment, quota)
        } catch (e: Exception) {
            Log.e("TextToSpeechFragment", "\u5237\u65b0\u914d\u989d\u663e\u793a\u5931\u8d25", e)
        }
    }
}
