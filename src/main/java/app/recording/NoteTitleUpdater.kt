/*
 * Renames a note on the server by sending the new title as a one-entry map.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

internal suspend fun RecordingFileResultActivity.updateNoteTitle(noteId: String, newTitle: String) =
    apiService.updateNoteTitle(noteId, mapOf("title" to newTitle))
