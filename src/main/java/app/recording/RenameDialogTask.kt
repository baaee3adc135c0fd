/*
 * Opens a rename dialog for a note, prefilled with the note's stored title, and saves the edited
 * title through SaveNoteTitleCoroutine. The note lookup runs on the IO dispatcher. If showing the
 * dialog fails, the error is logged and a short toast appears.
 */
package app.recording

import android.util.Log
import android.widget.Toast
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import androidx.lifecycle.lifecycleScope
import app.dialog.SpeakerNoteDialog
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RenameDialogTask(
    private val activity: RecordingFileResultActivity,
    private val noteId: String
) {
    suspend fun run() {
        try {
            // Falls back to the title shown on screen when the stored note can't be loaded
            val currentTitle = try {
                val note = withContext(Dispatchers.IO) {
                    NoteByIdQuery(activity, noteId).query()
                }
                // A note that is found but has a null title also falls back to the on-screen text.
                note?.title ?: activity.binding.titleView.text.toString()
            } catch (e: Exception) {
                activity.binding.titleView.text.toString()
            }
            val dialog = SpeakerNoteDialog(
                context = activity,
                currentNote = currentTitle,
                onSave = { activity.lifecycleScope.launch { SaveNoteTitleCoroutine(activity, noteId, it).run() } }
            )
            dialog.show()
        } catch (e: Exception) {
            Log.e("RecordingFileResult", "[结果页面] 显示修改名称对话框失败", e)
            Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show()
        }
    }
}
