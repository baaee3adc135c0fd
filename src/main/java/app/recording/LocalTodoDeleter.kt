package app.recording

import android.content.Context
import android.util.Log
import app.alarm.AlarmScheduler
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

/** Removes a to-do from the phone: its row (by local id) and any alarm it set. The detail passes a blank [source]; it is not read. */
object LocalTodoDeleter {
    fun deleteTodoAndRelatedData(context: Context, todoId: String, @Suppress("UNUSED_PARAMETER") source: String, noteId: String?) {
        val dao = QuickNoteDatabase.getDatabase(context).todoDao()
        dao.getTodoById(todoId)?.alarmId?.let { AlarmScheduler.cancelAlarm(context, todoId, it) }
        dao.deleteTodoById(todoId)
        Log.d("RecordingDetail", "本地删除成功: todoId=$todoId, noteId=$noteId")
    }
}
