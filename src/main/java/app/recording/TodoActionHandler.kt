package app.recording

import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.launch

internal class TodoActionHandler private constructor(
    private val action: Int,
    private val todo: TodoEntity,
    private val fragment: RecordingDetailFragment
) : (Any?, Any?) -> Unit {
    // 参数顺序决定处理的动作
    constructor(todo: TodoEntity, fragment: RecordingDetailFragment) : this(1, todo, fragment)

    constructor(fragment: RecordingDetailFragment, todo: TodoEntity) : this(0, todo, fragment)

    override fun invoke(first: Any?, second: Any?) {
        when (action) {
            0 -> {
                // The casts throw when the caller passes other types; the id may be any Number.
                val todoId = (first as Number).toLong()
                val completed = second as Boolean
                // The launched work is cancelled when the fragment's view is destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    TodoReminderTask(todo, todoId, completed, fragment)()
                }
            }
            else -> {
                val newContent = first as String
                val deadline = second as Long?
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    UpdateTodoTask2(todo, fragment, deadline, newContent)()
                }
            }
        }
    }
}
