package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase

/**
 * 根据 noteId 从本地数据库获取本地语音笔记
 */
private suspend fun noteLookupQuery(database: QuickNoteDatabase, noteId: String) = database.localVoiceNoteDao()
                .getNoteByNoteId(noteId)
