package app.recording

import android.util.Log

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment

/**
 * 保存到本地数据库
 */
class SaveTodoLocallyJob(private val fragment: RecordingDetailFragment,private val todo: TodoEntity,private val todoId: String) {

    /** The job under the name CreateTodoTask runs it by. */
    suspend fun run(): Int = invoke()


    suspend fun invoke(): Int {
        QuickNoteDatabase.getDatabase(fragment.requireContext()).todoDao().insertTodos(listOf(todo))

        // The returned Int is Log.d's result, the byte count written to the log, not a row id.
        return Log.d("RecordingDetail", "待办已保存到本地数据库: todoId=$todoId")
    }
}
