/*
 * Hands the given note to the host activity's bindNoteEntity from a suspend function, so a
 * coroutine can call it.
 */
package app.recording

import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

/**
 * 显示笔记内容
 */
class ShowNoteJob(private val activity: RecordingDetailHostActivity, private val note: NoteEntity) {

    suspend fun invoke() {
        activity.bindNoteEntity(note)
    }
}
