/*
 * Fetches the activity's note record by id; a null note id throws before any lookup.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

internal class FetchTranscriptionLambda(
    private val activity: RecordingFileResultActivity,
) {
    suspend fun run() = activity.transcriptionManager.getNoteRecord(activity.noteId!!)
}
