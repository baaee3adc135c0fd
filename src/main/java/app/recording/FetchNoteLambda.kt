package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

// 从服务器获取记录详情
suspend fun fetchNote(activity: RecordingFileResultActivity, noteId: String) = activity.apiService.getNoteById(noteId)
