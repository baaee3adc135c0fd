/*
 * Stores an AI summary JSON on the matching local note and sets a shared-preferences flag so the
 * home list reloads. Errors are logged, never thrown.
 */
package app.recording

import android.app.Application
import android.content.Context
import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingDetailViewModel
import kotlinx.coroutines.flow.firstOrNull

/**
 * 保存AI总结结果到本地数据库
 */
suspend fun RecordingDetailViewModel.saveSummaryJob(
    noteId: String,
    result: String,
): Int {
    return try {
        val database = QuickNoteDatabase.getDatabase(getApplication())

        val generatedAt = System.currentTimeMillis()
        // noteId 可能是本地id，也可能是服务器id
        val noteById = database.noteDao().getNoteById(noteId)
        // Looks up the note by local id first, then falls back to the first emission of all notes,
        // matching serverId against noteId.
        val note = noteById
            ?: database.noteDao().getAllNotes().firstOrNull()?.find { it.serverId == noteId }

        if (note != null) {
            // 使用找到的笔记本地id进行更新
            database.noteDao().updateSummaryJson(result, generatedAt, if (noteById != null) noteId else note.id)

            // 标记需要刷新首页
            try {
                val refreshPrefs = getApplication<Application>().getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
                // apply() writes asynchronously, and a failure here is logged on its own, so the
                // summary update above still stands.
                refreshPrefs.edit().putBoolean("needs_refresh", true).apply()
                Log.d("RecordingDetailViewModel", "已设置刷新标志，首页将刷新笔记列表: noteId=$noteId")
            } catch (e: Exception) {
                Log.w("RecordingDetailViewModel", "设置刷新标志失败: noteId=$noteId", e)
            }
        } else {
            Log.d("RecordingDetailViewModel", "未找到对应的NoteEntity，语音笔记可能未同步: noteId=$noteId")
        }
    } catch (e: Exception) {
        // 不抛出异常，不影响主流程
        Log.e("RecordingDetailViewModel", "保存AI总结到本地数据库失败: noteId=$noteId", e)
    }
}
