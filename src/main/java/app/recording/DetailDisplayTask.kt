/*
 * Passes the held note detail to the host activity's bindNoteDetail when invoked, keeping no other
 * state of its own.
 */
package app.recording

import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

/**
 * 详情展示：把笔记详情交给页面显示
 */
class DetailDisplayTask(
    private val activity: RecordingDetailHostActivity,
    private val detail: NoteDetailDTO
) {
    suspend operator fun invoke() {
        activity.bindNoteDetail(detail)
    }
}
