/*
 * Writes new text to one transcription segment: it reads the activity's transcription manager on
 * the caller's thread, then runs the segment text update on the IO dispatcher and suspends until
 * it finishes.
 */
package app.recording

import app.voice.SegmentTextUpdater
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SegmentSpeakerUpdateCoroutine(
    private val activity: VoiceRecordLiveActivity,
    private val segment: TranscriptionSegment,
    private val text: String
) {
    suspend operator fun invoke() {
        val tm = activity.transcriptionManager
        withContext(Dispatchers.IO) { SegmentTextUpdater(tm, segment.id, text).update() }
    }
}
