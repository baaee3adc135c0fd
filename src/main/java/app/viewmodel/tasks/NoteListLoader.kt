/*
 * Fetches one short page of notes from the server for the chosen filter and trims each item before
 * returning it. Each branch calls getNotes with its own type, size and sort, then passes the
 * response to pageOf. Any exception is logged inside the branch and rethrown, so one failure is
 * logged twice.
 */
package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.data.remote.dto.PageResponse
import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.remote.dto.NoteListItemDTO
import com.solvenia.vv.ui.viewmodel.MainViewModel
import java.io.IOException
import retrofit2.Response

suspend fun MainViewModel.loadNoteList(filterType: NoteFilter): List<NoteListItemDTO> {
    try {
        val notes = when (filterType) {
            NoteFilter.VOICE -> {
                // 只保留语音笔记类型（VOICE 和 TEXTVIEO）
                try {
                    // Twenty untyped notes are fetched so that filtering to the two voice types
                    // can still leave up to five; fewer remain if the first page has fewer
                    // matches.
                    val response = apiService.getNotes(type = null, page = 1, size = 20)
                    response.pageOf("语音笔记拉取失败: ", "语音笔记拉取错误响应体: ")
                        ?.filter { it.noteType == "VOICE" || it.noteType == "TEXTVIEO" }
                        ?.take(5)
                        ?.map { trimNoteItem(it) }
                } catch (e: Exception) {
                    Log.e("MainViewModel", "从服务端拉取笔记失败 (Ask Gemini)", e)
                    throw e
                }
            }
            NoteFilter.DOCUMENT -> {
                try {
                    val response = apiService.getNotes(type = "DOCUMENT", page = 1, size = 5)
                    response.pageOf("文档分析拉取失败: ", "文档分析拉取错误响应体: ")
                        ?.map { trimNoteItem(it) }
                } catch (e: Exception) {
                    Log.e("MainViewModel", "从服务端拉取文档失败", e)
                    throw e
                }
            }
            else -> {
                try {
                    // Only this branch asks for sorting, by most recently updated first.
                    val response = apiService.getNotes(type = null, page = 1, size = 5, sort = "updated_desc")
                    response.pageOf("全部笔记拉取失败: ", "全部笔记拉取错误响应体: ")
                        ?.map { trimNoteItem(it) }
                } catch (e: Exception) {
                    Log.e("MainViewModel", "从服务端拉取全部笔记失败", e)
                    throw e
                }
            }
        }
        // A null list means a business failure or missing data. It becomes an IOException that
        // names the filter.
        return notes ?: throw IOException("无法拉取笔记数据: filterType=$filterType")
    } catch (e: Exception) {
        Log.e("MainViewModel", "从服务端拉取笔记失败", e)
        throw e
    }
}

/**
 * 返回分页内容；业务结果失败或无数据时返回 null，HTTP 失败时记录错误响应体并抛出异常。
 */
private fun Response<ApiResponse<PageResponse<NoteListItemDTO>>>.pageOf(
    failure: String,
    errorBodyPrefix: String,
): List<NoteListItemDTO>? {
    // Both HTTP success and a non-null body are required. A 2xx response with an empty body falls
    // through and throws with its status code.
    if (isSuccessful && body() != null) {
        val apiResponse = body()!!
        if (apiResponse.isSuccess() && apiResponse.data != null) {
            return apiResponse.data!!.content
        }
        return null
    }
    if (errorBody() != null) {
        try {
            // A failure to read the error body is logged and swallowed, so the IOException below
            // is still thrown.
            Log.e("MainViewModel", errorBodyPrefix + errorBody()?.string())
        } catch (e: Exception) {
            Log.e("MainViewModel", "读取错误响应失败", e)
        }
    }
    // The message is the prefix followed by the HTTP status, for example "文档分析拉取失败: 404".
    throw IOException("$failure${code()}")
}
