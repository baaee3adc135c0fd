package voice

import android.content.Context
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.ui.voice.model.TranscriptionSegment

/** All transcript segments of a note from the server (GET v2/notes/{id}/transcriptions); empty on failure. */
class RemoteSegmentsLoader(private val context: Context, private val api: QuickNoteApiService, private val noteId: String) {
    suspend operator fun invoke(): List<TranscriptionSegment> {
        val response = api.getTranscriptionSegments(noteId)
        return if (response.isSuccessful && response.body()?.isSuccess() == true) response.body()?.data.orEmpty() else emptyList()
    }
}
