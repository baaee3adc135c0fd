package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/**
 * 将笔记的说话人显示开关（enabled）提交到服务端，返回接口结果。
 */
suspend fun updateSpeakerDisplay(activity: RecordingFileResultActivity, noteId: String, enabled: Boolean): Any? =
    activity.apiService.updateSpeakerDisplay(noteId, mapOf("enabled" to enabled))
