/*
 * Turns progress values into a stage message and posts it with the value to the ProgressDialog on
 * the UI thread. As a (Float) -> Unit it can be handed to the download and extraction code, which
 * the tasks run on Dispatchers.IO.
 */
package app.audio.extract

import app.dialog.ProgressDialog
import com.solvenia.vv.R
import com.solvenia.vv.ui.video.VideoExtractAudioActivity

// Stage 0 reports the video download, stages 1 and 2 report the audio extraction.
class ExtractProgressListener(
    private val activity: VideoExtractAudioActivity,
    private val listener: ProgressDialog,
    private val stage: Int
) : (Float) -> Unit {
    /**
     * Lets the object be called as a plain function; the call goes straight to onProgress.
     */
    override fun invoke(it: Float) {
        onProgress(it)
    }

    fun onProgress(progress: Float) {
        when (stage) {
            0 -> {
                // A negative value shows the plain stage text with no percentage, while 0 and
                // above adds a truncated percent, e.g. 42.7f gives "42%" after the fixed escaped
                // prefix.
                val stageMessage = if (progress >= 0f) {
                    StringBuilder("\u4e0b\u8f7d\u89c6\u9891 ").append(progress.toInt()).append('%')
                        .toString()
                } else {
                    activity.getString(R.string.video_extract_stage_download)
                }
                // Posting to the UI thread matters because the callers run on IO threads.
                activity.runOnUiThread(
                    ProgressRunnable(listener, progress, stageMessage, stage)
                )
            }

            1 -> {
                val stageMessage = if (progress >= 0f) {
                    // Stage 1 builds the same text as the branch below.
                    StringBuilder().append(activity.getString(R.string.video_extract_stage_extract)).append(' ').append(progress.toInt()).append('%')
                        .toString()
                } else {
                    activity.getString(R.string.video_extract_stage_extract)
                }
                activity.runOnUiThread(
                    ProgressRunnable(listener, progress, stageMessage, stage)
                )
            }

            else -> {
                val stageMessage = if (progress >= 0f) {
                    StringBuilder().append(activity.getString(R.string.video_extract_stage_extract)).append(' ').append(progress.toInt()).append('%')
                        .toString()
                } else {
                    activity.getString(R.string.video_extract_stage_extract)
                }
                activity.runOnUiThread(
                    ProgressRunnable(listener, progress, stageMessage, 2)
                )
            }
        }
    }
}
