/*
 * Opens the recording detail host for a note with its id, title and a fixed "SUCCESS" sync status,
 * the same intent as NoteOpenAction's fallback branch.
 */
package app.tasks

import android.content.Intent
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

internal class OpenRecordingDetailAction(
    private val activity: MainActivity,
    private val entity: LocalVoiceNoteEntity
) {
    fun run() {
        val intent = Intent(activity, RecordingDetailHostActivity::class.java)
        intent.putExtra("noteId", entity.noteId)
        intent.putExtra("title", entity.title)
        intent.putExtra("syncStatus", "SUCCESS")
        activity.startActivity(intent)
    }
}
