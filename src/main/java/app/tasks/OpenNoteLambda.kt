/*
 * Loads a note on Dispatchers.IO, then back in the caller's context shows its actions in the
 * activity, or logs an error when no note has the id.
 */
package app.tasks

import android.util.Log
import com.solvenia.vv.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenNoteLambda(
    private val activity: MainActivity,
    private val noteId: String,
) {
    suspend operator fun invoke() {
        val note = withContext(Dispatchers.IO) { NoteLoadLambda(activity, noteId)() }
        if (note != null) {
            activity.showNoteActions(note)
        } else {
            Log.e("MainActivity", "无法打开笔记详情：笔记不存在 - noteId=$noteId")
        }
    }
}
