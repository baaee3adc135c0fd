/*
 * Writes a normalized source path into the note row selected by this activity's noteId.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

/**
 * 执行 Update Local Source File Path 的独立逻辑。
 */
suspend fun RecordingDetailHostActivity.updateLocalSourceFilePath(normalized: String): Int {
    // Returns the DAO's Int result unchanged.
    return QuickNoteDatabase.getDatabase(this)
        .noteDao()
        .updateLocalSourceFilePath(normalized, noteId)
}
