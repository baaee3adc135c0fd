/*
 * Loads the to-do items for one note from the API, stores any converted items in the local
 * database, and returns them. When the request fails, the caller's cached list is returned in some
 * cases. An HTTP 404, whether from the response or from a thrown HttpException, closes the detail
 * page through MissingDataFinisher.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.remote.dto.TodoItemDTO
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class TodoLoader(
    private val fragment: RecordingDetailFragment,
    private val noteId: String,
    private val cachedTodos: List<TodoEntity>
) {
    suspend operator fun invoke(): List<TodoEntity> {
        return try {
            val response = fragment.apiService.getTodosByNoteId(noteId)
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.code == 200 && body.data != null) {
                    // If data is not a list, the result is empty rather than the cache.
                    val todosDTO = (body.data as? List<*>) ?: return emptyList()
                    // Items that fail the cast or conversion are logged and dropped, so three
                    // items with one bad one return two.
                    val todosFromApi = todosDTO.mapNotNull { dto ->
                        try {
                            TodoEntity.fromDTO(dto as TodoItemDTO)
                        } catch (e: Exception) {
                            Log.e("RecordingDetail", "转换待办DTO失败", e)
                            null
                        }
                    }
                    // An empty result writes nothing. If the insert throws, the generic catch
                    // below returns the cache.
                    if (todosFromApi.isNotEmpty()) {
                        QuickNoteDatabase.getDatabase(fragment.requireContext()).todoDao().insertTodos(todosFromApi)
                    }
                    todosFromApi
                } else {
                    if (cachedTodos.isNotEmpty()) cachedTodos else emptyList()
                }
            } else {
                if (response.code() == 404) {
                    // This switches to Main because the finisher shows a toast and finishes the
                    // activity.
                    withContext(Dispatchers.Main) {
                        MissingDataFinisher(fragment).invoke()
                    }
                    emptyList()
                } else {
                    // Non-404 HTTP failures return an empty list, not the cache.
                    Log.e("RecordingDetail", "查询待办事项API失败: code=${response.code()}")
                    emptyList()
                }
            }
        } catch (e: HttpException) {
            if (e.code() == 404) {
                withContext(Dispatchers.Main) {
                    MissingDataFinisher(fragment).invoke()
                }
                emptyList()
            } else {
                Log.e("RecordingDetail", "查询待办事项API异常: noteId=$noteId", e)
                emptyList()
            }
        } catch (e: Exception) {
            Log.e("RecordingDetail", "查询待办事项API异常: noteId=$noteId", e)
            if (cachedTodos.isNotEmpty()) cachedTodos else emptyList()
        }
    }
}
