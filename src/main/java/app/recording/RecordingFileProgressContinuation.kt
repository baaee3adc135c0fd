/*
 * Resumes progress by calling the activity's updateProgress with a null argument.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileProgressActivity

suspend fun RecordingFileProgressActivity.resumeProgress() = updateProgress(null)
