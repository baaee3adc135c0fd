/*
 * Exports the result activity's text by passing the flag to exportTxt.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

private suspend fun saveRecordingResult(activity: RecordingFileResultActivity, flag: Boolean) {
        activity.exportTxt(flag)
    }
