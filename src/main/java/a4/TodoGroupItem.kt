package a4

import com.solvenia.vv.data.local.entity.TodoEntity

data class TodoGroupItem(
    val noteId: String,
    val noteIcon: String,
    val noteTitle: String,
    val noteTime: Long,
    val todos: List<TodoEntity>
)
