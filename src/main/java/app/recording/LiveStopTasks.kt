package app.recording

import com.google.gson.Gson
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.viewmodel.SpeechSegment
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import com.solvenia.vv.ui.voice.model.TranscriptionSegment

// The live screen's stop steps (StopRecordingCoroutine runs them in this order).

/** Writes the transcript so far into the local note of this recording. */
class SaveVoiceNoteTask(private val activity: VoiceRecordLiveActivity) {
    suspend fun run() {
        val noteId = activity.transcriptionManager.getCurrentNoteId() ?: return
        val dao = activity.transcriptionManager.noteDao
        val note = dao.getNoteByNoteId(noteId) ?: return
        val transcript = activity.viewModel.transcript.value.orEmpty()
        // A segment ends where the next one starts; the last one at the stop.
        val segments = transcript.mapIndexed { i, s -> s.toSegment(i, transcript.getOrNull(i + 1)?.startTimeUs ?: System.currentTimeMillis() * 1000) }
        dao.update(note.copy(transcriptionJson = Gson().toJson(segments), segmentCount = segments.size,
            charCount = segments.sumOf { it.text.length }, endTime = System.currentTimeMillis(), lastUpdatedAt = System.currentTimeMillis()))
    }
}

internal fun SpeechSegment.toSegment(index: Int, endTimeUs: Long) =
    TranscriptionSegment(index.toLong(), "Guest-1", "发言人1", "#3B82F6", text, startTimeUs / 1_000_000, endTimeUs / 1_000_000, 0.9f)

/** Whether there is anything to save (some text was recognised), with the local note. */
class QuotaUpdateTask(private val activity: VoiceRecordLiveActivity, private val transcripts: List<SpeechSegment>?) {
    suspend fun run(): Pair<Boolean, LocalVoiceNoteEntity?> {
        val noteId = activity.transcriptionManager.getCurrentNoteId() ?: return false to null
        return !transcripts.isNullOrEmpty() to activity.transcriptionManager.noteDao.getNoteByNoteId(noteId)
    }
}

/** After the audio reached OSS: keeps its local path with the note. */
class UploadVoiceTask(private val activity: VoiceRecordLiveActivity, private val localPath: String, private val note: LocalVoiceNoteEntity) {
    suspend fun run() = SaveLocalPathTask2(activity, localPath, note).run()
}

/** The sync failed: the note stays FAILED, so the abnormal-stop recovery offers it again. */
class RetryNoteSyncTask(private val activity: VoiceRecordLiveActivity, private val note: LocalVoiceNoteEntity) {
    suspend fun run() = markTranscriptionFailed(activity, note)
}

/** The sync succeeded: the note is marked SUCCESS and is no longer the current recording. */
class ResetAbnormalQuotaTask(private val activity: VoiceRecordLiveActivity, private val note: LocalVoiceNoteEntity) {
    suspend fun run() {
        TranscriptionSyncTask(activity, note).execute()
        activity.transcriptionManager.clearCurrentNote()
    }
}
