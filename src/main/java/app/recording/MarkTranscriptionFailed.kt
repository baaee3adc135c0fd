package app.recording

import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

/**
 * 通过转写管理器将该笔记的状态标记为 "FAILED"。
 */
suspend fun markTranscriptionFailed(activity: VoiceRecordLiveActivity, entity: LocalVoiceNoteEntity): Any? =
    activity.transcriptionManager.updateNoteTitle(entity.noteId, "FAILED")
