/*
 * Suspends while handing the given local voice note entity to the host activity's
 * bindLocalVoiceNote method.
 */
package app.recording

import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

class SaveNoteTask(private val activity: RecordingDetailHostActivity, private val note: LocalVoiceNoteEntity) {
    suspend operator fun invoke() {
        activity.bindLocalVoiceNote(note)
    }
}
