/*
 * Opens RecordingDetailHostActivity for a local voice note, passing its noteId and title, and
 * always passes syncStatus as "SUCCESS" whatever the entity holds.
 */
package app.tasks

import android.content.Intent
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

fun RecordingDetailLauncher(activity: MainActivity, it: LocalVoiceNoteEntity) {
    val intent = Intent(activity, RecordingDetailHostActivity::class.java)
    intent.putExtra("noteId", it.noteId)
    intent.putExtra("title", it.title)
    intent.putExtra("syncStatus", "SUCCESS")
    activity.startActivity(intent)

}
