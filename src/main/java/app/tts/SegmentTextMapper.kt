/*
 * A function object that turns one transcription segment into its text and fits any place that
 * expects a segment-to-string function.
 */
package app.tts

import com.solvenia.vv.data.remote.dto.NoteDetailDTO

/**
 * 把单个 TranscriptionSegmentDTO 转成段落文本
 */
internal object SegmentTextMapper : (NoteDetailDTO.TranscriptionSegmentDTO) -> String {
    override fun invoke(segment: NoteDetailDTO.TranscriptionSegmentDTO): String {
        // segmentText 为空时返回 ""
        return segment.segmentText ?: ""
    }
}
