/*
 * Replaces a note's stored local source file path from oldPath to newPath through the note DAO.
 */
package app.document.analysis

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

class UpdateSourcePathTask(val activity: DocumentAnalysisReportActivity, val oldPath: String, val newPath: String) {
    /**
     * Runs on the calling thread and returns the DAO's Int result unchanged.
     */
    fun run(): Int =
        QuickNoteDatabase.getDatabase(activity).noteDao().updateLocalSourceFilePath(oldPath, newPath)
}
