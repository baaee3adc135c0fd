/*
 * Looks up the current note in the local database before recording stops and writes log lines
 * about it, with a warning when the current noteId or the stored note is missing.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

/**
 * 停止录音前从本地数据库查询当前笔记并打印日志
 */
private suspend fun VoiceRecordLiveActivity.stopRecordingLogger(): Int {
        // The id comes from transcriptionManager, not a parameter, so the lookup follows whichever
        // note is current.
        val noteId = transcriptionManager.getCurrentNoteId()
        return if (noteId != null) {
            val database = QuickNoteDatabase.getDatabase(this)
            val note = database.localVoiceNoteDao().getNoteByNoteId(noteId)
            
            if (note != null) {
                // JSON 内容过长时截取前 500 个字符
                val jsonContent = if (note.transcriptionJson.length > 500) {
                    note.transcriptionJson.substring(0, 500)
                } else {
                    note.transcriptionJson
                }
                Log.d("VoiceRecordLiveActivity", "=== 停止录音前本地数据库内容结束 ===")
            } else {
                Log.w("VoiceRecordLiveActivity", "本地数据库未找到笔记: noteId=$noteId")
            }
        } else {
            Log.w("VoiceRecordLiveActivity", "未找到当前noteId，无法打印本地数据库内容")
        }
}
