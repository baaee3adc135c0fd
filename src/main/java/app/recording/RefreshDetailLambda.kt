/*
 * Suspending wrapper that asks the detail host activity to refresh its title and time.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

internal class RefreshDetailLambda(
    private val activity: RecordingDetailHostActivity,
) {
    suspend fun run() {
        activity.updateTitleAndTime()
    }
}
