package app.recording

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
