/*
 * Forwards a note-id lookup of its recording file to the activity's apiService.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

suspend fun RecordingFileResultActivity.fetchRecordingFile(noteId: String) =
    apiService.getRecordingFileByNoteId(noteId)
