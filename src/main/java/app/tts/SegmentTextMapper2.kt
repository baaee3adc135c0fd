/*
 * Maps a transcription segment to its text, turning null text into an empty string.
 */
package app.tts

import com.solvenia.vv.data.remote.dto.NoteDetailDTO

object SegmentTextMapper2 : (NoteDetailDTO.TranscriptionSegmentDTO) -> String {
    override fun invoke(segment: NoteDetailDTO.TranscriptionSegmentDTO): String {
        return segment.segmentText ?: ""
    }
}
