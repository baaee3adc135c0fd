package app.recording

import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment

// 按服务器 ID 删除待办
suspend fun deleteTodo(todo: TodoEntity, fragment: RecordingDetailFragment) = fragment.apiService.deleteTodo(todo.serverId ?: todo.id)
