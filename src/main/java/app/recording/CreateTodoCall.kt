package app.recording

import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.remote.dto.CreateTodoRequest
import com.solvenia.vv.data.remote.dto.TodoItemDTO
import com.solvenia.vv.ui.voice.RecordingDetailFragment

internal class CreateTodoCall(private val fragment: RecordingDetailFragment, private val req: CreateTodoRequest) {
    /**
     * Returns the raw Retrofit response: HTTP error codes do not throw, so callers must check
     * isSuccessful.
     */
    suspend fun call(): retrofit2.Response<ApiResponse<TodoItemDTO>> = fragment.apiService.createTodo(req)
}
