/*
 * Fetches the stored local voice note for a recording id from the activity's transcription
 * manager, or null when there is none.
 */
package app.recording

import app.voice.TranscriptionManager
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

suspend fun RecordingFileResultActivity.transcribeRecordingJob(recordingId: String): LocalVoiceNoteEntity? {
    return transcriptionManager.getNoteRecord(recordingId)
}
