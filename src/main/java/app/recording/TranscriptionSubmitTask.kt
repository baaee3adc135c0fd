/*
 * Wraps a single call on the activity's transcription manager, passing this entity's noteId and
 * "SUCCESS" to updateNoteTitle.
 */
package app.recording

import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

class TranscriptionSubmitTask(private val activity: VoiceRecordLiveActivity, private val entity: LocalVoiceNoteEntity) {

    // 以 "SUCCESS" 提交该笔记到转写管理器，并返回其结果
    suspend fun run(): Any? {
        return activity.transcriptionManager.updateNoteTitle(entity.noteId, "SUCCESS")
    }
}
