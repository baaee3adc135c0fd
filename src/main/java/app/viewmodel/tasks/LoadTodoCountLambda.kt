package app.viewmodel.tasks

import android.app.Application
import android.content.Context
import android.util.Log
import com.solvenia.vv.ui.viewmodel.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadTodoCountLambda(
    private val viewModel: MainViewModel,
    private val forceRefresh: Boolean
) {
    suspend operator fun invoke() {
        try {
            // 检查是否需要刷新
            val refreshFlags =
                viewModel.getApplication<Application>().getSharedPreferences(
                    "refresh_flags",
                    Context.MODE_PRIVATE
                )
            // With forceRefresh false and the flag never written, the default false keeps the
            // cached count.
            val needsRefresh =
                forceRefresh || refreshFlags.getBoolean(
                    "needs_refresh",
                    false
                )

            // 先读取缓存的待办数量
            var count = refreshFlags.getInt("todo_count", 0)

            // 检查需要刷新变量
            if (needsRefresh) {
                // 根据登录状态决定数据来源
                if (!viewModel.lazyRepository.value.isLoggedIn()) {
                    // 未登录：从本地数据库统计有效待办数量（在 IO 线程执行）
                    val currentTime = System.currentTimeMillis()
                    // A note counts when it is unpublished and, if it has a recurrence and a
                    // numeric recurrenceEnd, that end is not before the current time in
                    // milliseconds; otherwise its id, read as a Long, must not be before that
                    // time. With now at 1000, a recurrenceEnd of "900" is excluded, and an id of
                    // "1500" with no recurrence is included. A recurrenceEnd that is not numeric
                    // drops to the id check, and an id that is not numeric throws, which the outer
                    // catch turns into 0.
                    count = withContext(Dispatchers.IO) {
                        // Only this logged-out path queries the DAO; the fallbacks below count
                        // viewModel.notes.value instead.
                        val taskList = viewModel.noteDao().getNotesWithRemind()
                        taskList.count { note ->
                            // 未发表（isPublished 为 false）
                            !note.isPublished && if (!note.recurrence.isNullOrEmpty() && !note.recurrenceEnd.isNullOrEmpty() && note.recurrenceEnd.toLongOrNull() != null) {
                                // 重复提醒：检查是否在有效期内
                                note.recurrenceEnd.toLong() >= currentTime
                            } else {
                                // 单次提醒：检查是否未来
                                note.id.toLong() >= currentTime
                            }
                        }
                    }
                    // 保存到缓存
                    refreshFlags.edit().putInt("todo_count", count).apply()
                } else {
                    // 已登录：从服务端 API 获取
                    try {
                        val response = viewModel.apiService.value.getTodoCount()
                        val data = response.body()
                        if (response.isSuccessful && data != null) {
                            val result = data.data
                            // The data is cast to Number, so a payload that is not numeric throws
                            // ClassCastException into the catch below, and toInt() keeps only the
                            // low 32 bits of a larger value.
                            if (data.isSuccess() && result != null) {
                                // 服务端返回的是待办数量
                                count =
                                    (result as Number).toLong().toInt()

                                // 保存到缓存
                                refreshFlags.edit()
                                    .putInt(
                                        "todo_count",
                                        count
                                    ).apply()
                            } else {
                                // API 调用失败，降级到本地数据库（在 IO 线程执行）
                                val currentTime =
                                    System.currentTimeMillis()
                                // Reached when the HTTP call succeeded but the server reported
                                // failure or returned null data.
                                count = withContext(Dispatchers.IO) {
                                    val taskList = viewModel.notes.value
                                    taskList.count { note ->
                                        // 未发表（isPublished 为 false）
                                        !note.isPublished && if (!note.recurrence.isNullOrEmpty() && !note.recurrenceEnd.isNullOrEmpty() && note.recurrenceEnd.toLongOrNull() != null) {
                                            // 重复提醒：检查是否在有效期内
                                            note.recurrenceEnd.toLong() >= currentTime
                                        } else {
                                            // 单次提醒：检查是否未来
                                            note.id.toLong() >= currentTime
                                        }
                                    }
                                }
                                // 保存到缓存
                                refreshFlags.edit().putInt("todo_count", count).apply()
                            }
                        } else {
                            // 请求失败，降级到本地数据库（在 IO 线程执行）
                            val currentTime =
                                System.currentTimeMillis()
                            // Reached when the HTTP status is unsuccessful or the body is null.
                            count = withContext(Dispatchers.IO) {
                                val taskList = viewModel.notes.value
                                taskList.count { note ->
                                    // 未发表（isPublished 为 false）
                                    !note.isPublished && if (!note.recurrence.isNullOrEmpty() && !note.recurrenceEnd.isNullOrEmpty() && note.recurrenceEnd.toLongOrNull() != null) {
                                        // 重复提醒：检查是否在有效期内
                                        note.recurrenceEnd.toLong() >= currentTime
                                    } else {
                                        // 单次提醒：检查是否未来
                                        note.id.toLong() >= currentTime
                                    }
                                }
                            }
                            // 保存到缓存
                            refreshFlags.edit().putInt("todo_count", count).apply()
                        }
                    } catch (e: Exception) {
                        // Network errors and the cast above land here, as does a throw from the
                        // counting inside the two fallbacks. If this recount throws again, the
                        // outer catch handles it.
                        Log.e("MainViewModel", "从服务端拉取待办数量异常", e)
                        // 异常降级到本地数据库（在 IO 线程执行）
                        val currentTime = System.currentTimeMillis()
                        count = withContext(Dispatchers.IO) {
                            val taskList = viewModel.notes.value
                            taskList.count { note ->
                                // 未发表（isPublished 为 false）
                                !note.isPublished && if (!note.recurrence.isNullOrEmpty() && !note.recurrenceEnd.isNullOrEmpty() && note.recurrenceEnd.toLongOrNull() != null) {
                                    // 重复提醒：检查是否在有效期内
                                    note.recurrenceEnd.toLong() >= currentTime
                                } else {
                                    // 单次提醒：检查是否未来
                                    note.id.toLong() >= currentTime
                                }
                            }
                        }
                        // 保存到缓存
                        refreshFlags.edit().putInt("todo_count", count).apply()
                    }
                }
            }

            // 更新 UI 数量（仅更新待办数量，不更新待办列表）
            viewModel.mutableCount.value = count
        } catch (e: Exception) {
            // Any failure, including reading the preferences, publishes 0 rather than the cached
            // count.
            Log.e("MainViewModel", "加载待办数量失败", e)
            viewModel.mutableCount.value = 0
        }
    }
}
