/*
 * Delegates deletion of the note with the given id to the activity's transcriptionManager,
 * returning whatever deleteNoteById returns.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/**
 * 删除转录记录协程任务
 */
class TranscriptionCoroutine(
    private val activity: RecordingFileResultActivity,
    private val noteId: String
) {
    suspend fun run() = activity.transcriptionManager.deleteNoteById(noteId)
}
