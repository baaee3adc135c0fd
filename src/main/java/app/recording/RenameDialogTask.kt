package app.recording

import android.util.Log
import android.widget.Toast
import com.solvenia.vv.service.ActionDispatchLambda
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import app.dialog.SpeakerNoteDialog2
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
                    NoteByIdQuery5(activity, noteId).run()
                }
                // A stored note whose title is null also falls back to the on-screen title.
                note?.title ?: activity.binding.titleView.text.toString()
            } catch (e: Exception) {
                activity.binding.titleView.text.toString()
            }
            val dialog = SpeakerNoteDialog2(
                context = activity,
                currentTitle = currentTitle,
                onSave = ActionDispatchLambda(activity, noteId, 7)
            )
            dialog.show()
        } catch (e: Exception) {
            Log.e("RecordingFileResult", "[结果页面] 显示修改名称对话框失败", e)
            Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show()
        }
    }
}
