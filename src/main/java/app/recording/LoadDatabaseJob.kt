/*
 * Returns the note database for the fragment's context, and throws if the fragment is detached.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment

suspend fun RecordingTranscriptionFragment.loadDatabaseJob(): QuickNoteDatabase {
    return QuickNoteDatabase.getDatabase(requireContext())
}
