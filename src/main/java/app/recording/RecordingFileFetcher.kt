/*
 * Fetches the transcription record for one note id through the result activity's apiService. It
 * returns the raw Retrofit response, so callers check the status and body themselves.
 */
package app.recording

import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.remote.dto.RecordingFileTranscriptionDTO
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import retrofit2.Response

internal class RecordingFileFetcher(
    private val activity: RecordingFileResultActivity,
    private val noteId: String,
) {
    suspend fun fetch(): Response<ApiResponse<RecordingFileTranscriptionDTO>> {
        return activity.apiService.getRecordingFileByNoteId(noteId)
    }
}
