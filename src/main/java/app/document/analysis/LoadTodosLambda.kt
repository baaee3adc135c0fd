package app.document.analysis

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.CoroutineScope
import retrofit2.HttpException

class LoadTodosLambda(
    private val activity: DocumentAnalysisReportActivity,
    private val noteId: String
): suspend (CoroutineScope) -> List<TodoEntity>  {
    override suspend fun invoke(scope: CoroutineScope): List<TodoEntity> {
         try {
            val response = activity.apiService.getTodosByNoteId(noteId)
            if (!response.isSuccessful) {
                 // A 404 is treated as an ordinary "none found" answer and is not logged.
                 if (response.code() != 404) {
                     Log.e("DocumentReport", "查询待办失败: code=${response.code()} message=${response.message()}")
                }
                return emptyList()
            }
            // A null body or null data returns an empty list without touching the database.
            val list = response.body()?.data?.map { TodoEntity.fromDTO(it) } ?: return emptyList()
            if (list.isNotEmpty()) {
                 try {
                    QuickNoteDatabase.getDatabase(activity).todoDao().insertTodos(list)
                } catch (ex: Exception) {
                     ex.message
                }
            }
            return list
        } catch (e: HttpException) {
             if (e.code() != 404) {
                 Log.e("DocumentReport", "查询待办异常", e)
            }
            return emptyList()
        } catch (e: Exception) {
             Log.e("DocumentReport", "查询待办异常", e)
            return emptyList()
        }
    }
}
