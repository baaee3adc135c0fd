/*
 * Fetches the summary through the host activity, with no progress indicator and no URL callback.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

suspend fun downloadSummaryContinuation(activity: RecordingDetailHostActivity) {
  activity.downloadSummary(showProgress = false, onUrlReceived = null)
}
