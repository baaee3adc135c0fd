package app.viewmodel.tasks

import android.app.Application
import android.util.Log
import app.document.analysis.TodoSectionComparator
import a4.TodoGroupItem
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.viewmodel.MainViewModel
import kotlin.comparisons.compareBy
import kotlinx.coroutines.flow.firstOrNull

class TodoGroupLoader(
    private val viewModel: MainViewModel,
    private val sortOrder: SortMode
) {
    suspend fun load(): List<TodoGroupItem> {
        return try {
            val todoDao = viewModel.database.todoDao()
            val from = System.currentTimeMillis()
            val validTodos = todoDao.getValidTodos(from).firstOrNull() ?: emptyList()

            if (validTodos.isNotEmpty()) {
                val sorted = when (sortOrder) {
                    SortMode.RECENT -> {
                        validTodos.sortedWith(compareBy(
                            { it.dueDate ?: Long.MAX_VALUE },
                            { -it.createdAt }
                        ))
                    }
                    SortMode.URGENT -> {
                        validTodos.sortedWith(TodoSectionComparator(4))
                    }
                }

                val finalTodos = sorted.filter { todo ->
                    val noteId = todo.noteId ?: return@filter false

                    val hasLocalNote = viewModel.database.localVoiceNoteDao().getNoteByNoteId(noteId) != null
                    val hasNoteEntity = viewModel.database.noteDao().getNoteById(noteId) != null
                    if (!hasLocalNote && !hasNoteEntity) {
                        todo.id
                        return@filter false
                    }

                    return@filter true
                }

                if (finalTodos.isNotEmpty()) {
                    // 按顺序收集不重复的 noteId，最多 5 个
                    val todoNoteIds = mutableSetOf<String>()
                    val todoNindeos = mutableListOf<String>()
                    for (todo in finalTodos) {
                        val noteId = todo.noteId ?: continue
                        if (!todoNoteIds.contains(noteId)) {
                            todoNoteIds.add(noteId)
                            todoNindeos.add(noteId)
                            // Groups follow each note's first appearance in sorted order; noteIds
                            // A, B, A, C, D, E, F give groups A, B, C, D, E.
                            if (todoNindeos.size >= 5) break
                        }
                    }

                    return todoNindeos.mapNotNull { noteId ->
                        val todosForNote = finalTodos.filter { it.noteId == noteId }
                        if (todosForNote.isEmpty()) return@mapNotNull null

                        var localNote = viewModel.database.localVoiceNoteDao().getNoteByNoteId(noteId)

                        // Copies a note found only in the note table into the local voice note
                        // table, with owner from the stored device id (empty if unset) and server
                        // id falling back to the note id.
                        if (localNote == null) {
                            val noteEntity = viewModel.database.noteDao().getNoteById(noteId)
                            if (noteEntity != null) {
                                val owner = viewModel.getApplication<Application>()
                                    .getSharedPreferences("quota_manager_v2", 0)
                                    .getString("device_id", "") ?: ""

                                val scenario = noteEntity.scenario ?: "通用录音"

                                localNote = LocalVoiceNoteEntity(
                                    0L,
                                    noteEntity.id,
                                    noteEntity.title,
                                    scenario,
                                    "[]",
                                    "SUCCESS",
                                    noteEntity.serverId ?: noteEntity.id,
                                    noteEntity.createdAt,
                                    noteEntity.updatedAt,
                                    null,
                                    null,
                                    null,
                                    owner,
                                    0,
                                    0,
                                    -1,
                                    -1
                                )
                                viewModel.database.localVoiceNoteDao().insert(localNote)
                            }
                        }

                        // If the note is gone from both tables since the filter, localNote stays
                        // null and mapNotNull drops the group.
                        localNote?.let { note ->
                            val displayScenario = note.scenario ?: "通用录音"
                            TodoGroupItem(
                                noteId = noteId,
                                noteIcon = displayScenario,
                                noteTitle = note.title,
                                noteTime = note.lastUpdatedAt,
                                todos = todosForNote.toMutableList()
                            )
                        }
                    }
                } else {
                    return emptyList()
                }
            } else {
                return emptyList()
            }
        } catch (e: Exception) {
            Log.e("MainViewModel", "从本地数据库加载待办分组失败", e)
            return emptyList()
        }
    }
}
