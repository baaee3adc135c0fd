package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel

/**
 * 请求获取代办事项数量API
 */
class TodoCountFetcher(private val viewModel: KnowledgeBaseViewModel) {
    suspend fun fetch(): Int {
        return try {
            val (startTime, endTime) = viewModel.formattedDateRange()
            val response = viewModel.apiService.getTodoCountFiltered(
                folderId = viewModel.folderId,
                type = viewModel.noteTypeParam(),
                keyword = viewModel.keyword.takeIf { it.isNotBlank() },
                startDate = startTime,
                endDate = endTime
            )

            if (response.isSuccessful) {
                // A null body, a failing isSuccess or null data each yield 0; otherwise data is
                // converted with toInt.
                response.body()?.takeIf { it.isSuccess() }?.data?.toInt() ?: 0
            } else {
                response.message()
                // 提供默认值
                0
            }
        } catch (e: Exception) {
            Log.e("KnowledgeBaseVM", "过滤待办数量请求异常", e)
            0
        }
    }
}
