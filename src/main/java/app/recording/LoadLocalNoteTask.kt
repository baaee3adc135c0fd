/*
 * Looks up the stored voice note whose note id matches the detail host activity's noteId,
 * returning null when no such note is stored.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

/**
 * 从本地数据库读取当前详情页对应的录音笔记。
 */
class LoadLocalNoteTask(
    private val activity: RecordingDetailHostActivity,
) {
    suspend fun run(): LocalVoiceNoteEntity? =
        QuickNoteDatabase.getDatabase(activity).localVoiceNoteDao().getNoteByNoteId(activity.noteId)
}
