/*
 * Loads a note record by id and, if one is found, opens the recording result screen for it, then
 * clears the continue-dialog flag and the stored sync-failure keys.
 */
package app.tasks

import android.content.Intent
import android.content.SharedPreferences
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenRecordingResultTask(
    private val activity: MainActivity,
    private val prefs: SharedPreferences,
    private val noteId: String
) {
    suspend fun run() {
        // A null record returns early, so nothing is launched and the "sync_failed" and "note_id"
        // keys are kept.
        val record = withContext(Dispatchers.IO) {
            StartTranscriptionTask(activity, noteId).run()
        } ?: return

        // Empty counts as missing: title "" with scenario "meeting" gives "meeting", and if both
        // are empty or null the fixed default label is used.
        val title = record.title?.takeIf { it.isNotEmpty() }
            ?: record.scenario?.takeIf { it.isNotEmpty() }
            ?: "通用录音"

        val recordNoteId = record.noteId
        val recordScenario = record.scenario

        val intent = Intent(activity, RecordingFileResultActivity::class.java).apply {
            putExtra("note_id", recordNoteId)
            putExtra("transcription_scenario", recordScenario)
            putExtra("title", title)
            putExtra("recordingType", "REALTIME")
            putExtra("syncStatus", "FAILED")
        }
        activity.startActivity(intent)

        activity.transcriptionManager.clearContinueDialogFlag()
        
        prefs.edit()
            .remove("sync_failed")
            .remove("note_id")
            .apply()
    }
}
