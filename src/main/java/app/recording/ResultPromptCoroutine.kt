/*
 * Wraps one call: run forwards the stored flag to the activity's exportSubtitle and adds nothing
 * else.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

class ResultPromptCoroutine(private val activity: RecordingFileResultActivity, private val showSpeakerTimestampOption: Boolean) {
    suspend fun run() {
        activity.exportSubtitle(showSpeakerTimestampOption)
    }
}
