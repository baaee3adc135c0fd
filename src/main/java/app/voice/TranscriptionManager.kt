/*
 * Keeps the app-wide record of which voice note is current in private SharedPreferences and fronts
 * the local voice-note table. getInstance builds one shared manager on the application context
 * using double-checked locking. Most note reads and writes switch to the IO dispatcher and
 * delegate to small task classes, which take this manager for its DAO and Gson. Recovery pairs
 * getRecoveryState, which loads the first pending-sync note, with resumeRecovery, which reopens
 * that note and always drops the continue-dialog flag.
 */
package app.voice

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.google.gson.Gson
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.dao.LocalVoiceNoteDao
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TranscriptionManager(val context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("transcription_manager", Context.MODE_PRIVATE)
    val database: QuickNoteDatabase = QuickNoteDatabase.getDatabase(context)
    val noteDao: LocalVoiceNoteDao = database.localVoiceNoteDao()
    val gson = Gson()
    val speakerPrefs: SharedPreferences = context.getSharedPreferences("speaker_notes", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_CURRENT_NOTE_ID = "current_note_id"
        private const val KEY_CURRENT_NOTE_TITLE = "current_note_title"
        private const val KEY_CURRENT_NOTE_SCENARIO = "current_note_scenario"
        private const val KEY_SHOW_CONTINUE_DIALOG = "show_continue_dialog"

        // @Volatile lets the unlocked first read in getInstance see an instance published by
        // another thread.
        @Volatile private var instance: TranscriptionManager? = null
        fun getInstance(context: Context): TranscriptionManager {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two racing callers from each
                // building a manager. Using applicationContext keeps the singleton from holding on
                // to the caller's activity.
                instance ?: TranscriptionManager(context.applicationContext).also { instance = it }
            }
        }
    }

    fun getCurrentNoteId(): String? = prefs.getString(KEY_CURRENT_NOTE_ID, null)
    @get:JvmName("currentNoteId") val currentNoteId: String? get() = getCurrentNoteId()
    /**
     * apply() writes asynchronously, so all three keys change together in memory but may reach
     * disk later.
     */
    fun setCurrentNote(noteId: String, title: String, scenario: String) { prefs.edit().putString(KEY_CURRENT_NOTE_ID, noteId).putString(KEY_CURRENT_NOTE_TITLE, title).putString(KEY_CURRENT_NOTE_SCENARIO, scenario).apply() }
    /**
     * This also removes the continue-dialog flag, which setCurrentNote never sets.
     */
    fun clearCurrentNote() { prefs.edit().remove(KEY_CURRENT_NOTE_ID).remove(KEY_CURRENT_NOTE_TITLE).remove(KEY_CURRENT_NOTE_SCENARIO).remove(KEY_SHOW_CONTINUE_DIALOG).apply() }
    fun clearContinueDialogFlag() { prefs.edit().remove(KEY_SHOW_CONTINUE_DIALOG).apply() }

    /**
     * The abnormal-recording recovery: the state is the pending note (as app.tasks.assignPendingNotes loads it), and
     * resuming opens its result screen as a failed realtime recording (as app.tasks.OpenRecordingResultTask does), then
     * drops the continue flag; with no pending note left (the start's quota sync has synced it) only the flag goes.
     */
    suspend fun getRecoveryState() = loadPendingNotes()
    fun resumeRecovery(state: Any?) {
        // A state that is not a LocalVoiceNoteEntity, including null, opens nothing but still
        // clears the flag.
        val note = state as? LocalVoiceNoteEntity
        // Starting an activity from a non-activity context, such as the application context
        // getInstance supplies, needs FLAG_ACTIVITY_NEW_TASK. An empty title falls back to the
        // scenario and then to a fixed default, so title "" with scenario "meeting" sends
        // "meeting".
        if (note != null) context.startActivity(Intent(context, com.solvenia.vv.ui.voice.RecordingFileResultActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("note_id", note.noteId)
            .putExtra("transcription_scenario", note.scenario).putExtra("title", note.title.ifEmpty { note.scenario.ifEmpty { "通用录音" } })
            .putExtra("recordingType", "REALTIME").putExtra("syncStatus", "FAILED"))
        clearContinueDialogFlag()
    }

    suspend fun resetNoteState(noteId: String) { withContext(Dispatchers.IO) { ClearNoteTranscriptTask(this@TranscriptionManager, noteId)() } }

    /**
     * Only the first pending-sync row is returned, or null when none is pending.
     */
    suspend fun loadPendingNotes() = withContext(Dispatchers.IO) { noteDao.getPendingSyncNotes().firstOrNull() }

    suspend fun findNoteById(noteId: String) = withContext(Dispatchers.IO) { LoadTranscriptionSegments(this@TranscriptionManager, noteId)() }
    suspend fun deleteNoteById(noteId: String) = withContext(Dispatchers.IO) { CountTranscriptionSegments(this@TranscriptionManager, noteId)() }
    suspend fun getNotePage(noteId: String, page: Int, size: Int) = withContext(Dispatchers.IO) { PagedListFetcher(this@TranscriptionManager, noteId, page, size).fetchPage() }
    /**
     * Asks getRecentNotes for one note and yields null when none comes back.
     */
    suspend fun getLatestNoteRecord() = withContext(Dispatchers.IO) { noteDao.getRecentNotes(1).firstOrNull() }
    suspend fun getNoteRecord(noteId: String) = withContext(Dispatchers.IO) { NoteLookup(this@TranscriptionManager, noteId).load() }
    suspend fun saveTranscriptionSegments(noteId: String, segments: List<TranscriptionSegment>, scenarioCode: Int, totalToTranscribe: Int, isProcessing: Boolean?) { withContext(Dispatchers.IO) { TranscriptionSaver(segments, this@TranscriptionManager, noteId, totalToTranscribe, isProcessing, scenarioCode).save() } }
    suspend fun updateNoteTimestamp(noteId: String, segmentId: Long, text: String) { withContext(Dispatchers.IO) { UpdateTranscriptTask(this@TranscriptionManager, noteId, text, segmentId).run() } }
    suspend fun updateNoteField(noteId: String, segmentId: Long, speakerName: String) { withContext(Dispatchers.IO) { RenameSpeakerTask(this@TranscriptionManager, noteId, segmentId, speakerName).run() } }
    suspend fun updateNoteRecord(note: LocalVoiceNoteEntity) { withContext(Dispatchers.IO) { noteDao.update(note) } }
    /**
     * Unlike its neighbours, this runs on the caller's thread with no IO dispatcher switch.
     */
    fun updateNoteTranscript(segments: List<TranscriptionSegment>?) = NoteTranscriptUpdater(this, segments).update()
    suspend fun updateNoteTitle(noteId: String, title: String) = withContext(Dispatchers.IO) { UpdateSyncStatusLambda(this@TranscriptionManager, title, noteId).invoke() }
}
