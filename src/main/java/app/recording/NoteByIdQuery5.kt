package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/**
 * 根据 noteId 从本地数据库获取笔记
 */
private suspend fun RecordingFileResultActivity.noteByIdQuery5(noteId: String) = QuickNoteDatabase.getDatabase(this).noteDao()
            .getNoteById(noteId)
