package app.recording

import android.content.Context
import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment

/** 仅从本地数据库删除待办，并记录日志。 */
internal fun RecordingDetailFragment.deleteLocalTodo(todo: TodoEntity): Int {
    val db = QuickNoteDatabase.getDatabase(this.requireContext())
    db.todoDao().deleteTodoById(todo.id)
    // The return value is Log.d's byte count, not whether a row was deleted.
    return Log.d("RecordingDetail", "本地删除成功: todoId=${todo.id}")
}

/**
 * Removes a to-do's row from the phone (by local id); its alarm is cancelled before by the detail's delete (ActionLambda
 * kind 6). The detail passes a blank [source]; it is not read.
 */
object LocalTodoDeleter {
    fun deleteTodoAndRelatedData(context: Context, todoId: String, @Suppress("UNUSED_PARAMETER") source: String, noteId: String?) {
        QuickNoteDatabase.getDatabase(context).todoDao().deleteTodoById(todoId)
        Log.d("RecordingDetail", "本地删除成功: todoId=$todoId, noteId=$noteId")
    }
}
