/*
 * Chooses which screen opens for a note: the file result screen for finished realtime recordings,
 * otherwise the recording detail host.
 */
package app.tasks

import android.content.Intent
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import java.util.Locale
import kotlin.jvm.internal.Ref

internal class NoteOpenAction(
    private val checkStatus: Boolean,
    private val statusRef: Ref.ObjectRef<String?>,
    private val realtime: Boolean,
    private val activity: MainActivity,
    private val entity: LocalVoiceNoteEntity
) {
    fun run() {
        // All three must hold, and the status comparison ignores case, so "Completed" matches but
        // null never does. For example, checkStatus true, status "Completed" and realtime false
        // lead to the detail host.
        val shouldOpenRealtimeFileResult = checkStatus &&
            statusRef.element?.uppercase(Locale.ROOT) == "COMPLETED" &&
            realtime
        if (shouldOpenRealtimeFileResult) {
            val intent = Intent(activity, RecordingFileResultActivity::class.java)
            // This screen reads the id under "note_id", while the detail host uses "noteId".
            intent.putExtra("note_id", entity.noteId)
            intent.putExtra("transcription_scenario", entity.scenario)
            intent.putExtra("recordingType", "REALTIME")
            activity.startActivity(intent)
            return
        }

        val intent = Intent(activity, RecordingDetailHostActivity::class.java)
        intent.putExtra("noteId", entity.noteId)
        intent.putExtra("title", entity.title)
        // The sync status is always "SUCCESS", whatever statusRef holds.
        intent.putExtra("syncStatus", "SUCCESS")
        activity.startActivity(intent)
    }
}
