/*
 * Maps a transcription segment to its text, or an empty string when null.
 */
package app.tts

import com.solvenia.vv.data.remote.dto.NoteDetailDTO

object SegmentTextMapper3 : (NoteDetailDTO.TranscriptionSegmentDTO) -> String {
    override fun invoke(segment: NoteDetailDTO.TranscriptionSegmentDTO): String =
        segment.segmentText ?: ""
}
