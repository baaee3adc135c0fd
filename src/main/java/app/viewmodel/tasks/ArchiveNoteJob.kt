package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.ui.viewmodel.MainViewModel

class ArchiveNoteJob(
    private val viewModel: MainViewModel,
    private val noteId: String
) {
    suspend fun execute(): Int {
        val db = viewModel.database
        db.noteListItemDao().deleteNoteById(noteId)
        db.noteDao().deleteNoteById(noteId)
        db.localVoiceNoteDao().deleteByNoteId(noteId)
        val count = db.todoDao().archiveTodosByNoteId(noteId, System.currentTimeMillis())
        return Log.d("MainViewModel", "已归档 todos: noteId=$noteId, 归档数量=$count")
    }
}
