/*
 * Sends the given transcription segments to the activity's transcription manager on the IO
 * dispatcher and returns whatever that call yields, keeping the work off the caller's thread.
 */
package app.recording

import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import com.solvenia.vv.ui.voice.model.TranscriptionSegment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程提交转写结果
 */
class SubmitTranscriptionsJob(private val activity: VoiceRecordLiveActivity, private val transcriptionsToSubmit: MutableList<TranscriptionSegment>) {


    suspend fun invoke(): Any? {
        // withContext suspends the caller until the update finishes, then resumes on the caller's
        // dispatcher.
        return withContext(Dispatchers.IO) {
            activity.transcriptionManager.updateNoteTranscript(transcriptionsToSubmit)
        }
    }
}
