package app.viewmodel.tasks

import android.app.Application
import android.content.Context
import android.util.Log
import com.solvenia.vv.ui.viewmodel.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainViewModel.loadRecentTodos(forceRefresh: Boolean) {
    // Set only when this call turns on the refreshing indicator, so the finally block at the end
    // turns it off only in that case.
    var requestedRemote = false
    try {
        val app = getApplication<Application>()
        val prefs = app.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
        val needsRefresh = prefs.getBoolean("needs_refresh", false)
        // Missing keys read as false, so on a first run with no stored flags has_loaded_todos is
        // false and a fetch is forced even when forceRefresh is false.
        val forceRemote = forceRefresh || needsRefresh ||
            !app.getSharedPreferences("main_view_model", Context.MODE_PRIVATE).getBoolean("has_loaded_todos", false)
        if (forceRemote) {
            mutableIsRefreshing.value = true
            requestedRemote = true
            // Clearing the list before the request means the screen shows nothing but the refresh
            // state until one of the branches below publishes a result.
            mutableTodoGroups.value = emptyList()
        }
        // A null sort mode is treated as URGENT, and any mode other than URGENT is sent to the
        // server as "RECENT".
        val mode = mutableSortMode.value ?: SortMode.URGENT
        val sort = if (mode == SortMode.URGENT) "URGENT" else "RECENT"
        if (forceRemote) {
            try {
                // Only the request itself is guarded here, so a network failure publishes the
                // local copy and returns at once, skipping the expiry check below.
                val response = try {
                    apiService.getRecentTodoGroups(sort)
                } catch (e: Exception) {
                    // Server unreachable: fall back to the local copy
                    Log.e("MainViewModel", "从服务端拉取待办列表失败", e)
                    mutableError.value = buildErrorState(e).message
                    val cached = withContext(Dispatchers.IO) { TodoGroupLoader(this@loadRecentTodos, mode).load() }
                    mutableTodoGroups.value = cached
                    mutableIsLoadingMore.value = false
                    return
                }
                val body = response.body()
                // A non-2xx response, a missing body or a body whose isSuccess is false all give
                // null groups, which skips both branches and falls through to the local copy.
                val groups = if (response.isSuccessful && body != null && body.isSuccess()) body.data else null
                if (groups != null) {
                    val count = groups.flatMap { it.todos.orEmpty() }.size
                    if (groups.isNotEmpty() && count != 0) {
                        withContext(Dispatchers.IO) { syncTodoGroups(groups) }
                        com.bumptech.glide.g_2.n(app, count)
                        mutableTodoCount.value = count
                        mutableTodoGroups.value = buildTodoList(groups)
                        mutableIsLoadingMore.value = false
                        markTodosLoaded()
                        if (needsRefresh) {
                            com.bumptech.glide.g_2.d(app)
                        }
                        mutableError.value = null
                        return
                    }
                    withContext(Dispatchers.IO) { DeleteLocalTodosCoroutine(this@loadRecentTodos).execute() }
                    com.bumptech.glide.g_2.n(app, 0)
                    mutableTodoCount.value = 0
                    mutableTodoGroups.value = emptyList()
                    mutableIsLoadingMore.value = false
                    markTodosLoaded()
                    if (needsRefresh) {
                        com.bumptech.glide.g_2.d(app)
                    }
                    return
                }
                markTodosLoaded()
            } catch (e: Exception) {
                Log.e("MainViewModel", "从服务端拉取待办列表异常", e)
                markTodosLoaded()
            }
        }
        val cached = withContext(Dispatchers.IO) { TodoGroupLoader(this@loadRecentTodos, mode).load() }
        val now = System.currentTimeMillis()
        // Expiry is judged against the current time in milliseconds, taken once so the whole check
        // uses a single instant.
        val expired = withContext(Dispatchers.IO) { ExpiredTodoCheck(cached, this@loadRecentTodos, now).run() }
        if (expired) {
            // Local copy is stale: refresh it from the server
            prefs.edit().putBoolean("needs_refresh", true).apply()
            try {
                val response = apiService.getRecentTodoGroups(sort)
                val body = response.body()
                val groups = if (response.isSuccessful && body != null && body.isSuccess()) body.data else null
                if (groups != null) {
                    val count = groups.flatMap { it.todos.orEmpty() }.size
                    if (groups.isNotEmpty() && count != 0) {
                        withContext(Dispatchers.IO) { syncTodoGroups(groups) }
                        com.bumptech.glide.g_2.n(app, count)
                        mutableTodoCount.value = count
                        mutableTodoGroups.value = buildTodoList(groups)
                        mutableIsLoadingMore.value = false
                        markTodosLoaded()
                        com.bumptech.glide.g_2.d(app)
                        mutableError.value = null
                        return
                    }
                    withContext(Dispatchers.IO) { DeleteLocalTodosCoroutine(this@loadRecentTodos).execute() }
                    com.bumptech.glide.g_2.n(app, 0)
                    mutableTodoCount.value = 0
                    mutableTodoGroups.value = emptyList()
                    mutableIsLoadingMore.value = false
                    markTodosLoaded()
                    com.bumptech.glide.g_2.d(app)
                    return
                }
                markTodosLoaded()
            } catch (e: Exception) {
                Log.e("MainViewModel", "从服务端拉取待办列表失败（过期检查）", e)
                mutableError.value = buildErrorState(e).message
                markTodosLoaded()
            }
        }
        // A non-empty local copy is published as it is, even after a failed expiry refresh, and
        // the error message set there stays visible with it.
        if (cached.isNotEmpty()) {
            mutableTodoGroups.value = cached
            mutableIsLoadingMore.value = false
            return
        }
        // Both flags are read again because this same call may have set needs_refresh during the
        // expiry check.
        val stillNeedsRefresh = prefs.getBoolean("needs_refresh", false)
        val notLoaded = !app.getSharedPreferences("main_view_model", Context.MODE_PRIVATE)
            .getBoolean("has_loaded_todos", false)
        if (!stillNeedsRefresh && !notLoaded) {
            mutableTodoGroups.value = emptyList()
            mutableIsLoadingMore.value = false
            return
        }
        try {
            val response = try {
                apiService.getRecentTodoGroups(sort)
            } catch (e: Exception) {
                Log.e("MainViewModel", "从服务端拉取待办列表失败（本地为空）", e)
                mutableError.value = buildErrorState(e).message
                mutableTodoGroups.value = emptyList()
                mutableIsLoadingMore.value = false
                return
            }
            val body = response.body()
            val groups = if (response.isSuccessful && body != null && body.isSuccess()) body.data else null
            if (groups != null) {
                val count = groups.flatMap { it.todos.orEmpty() }.size
                if (groups.isNotEmpty() && count != 0) {
                    withContext(Dispatchers.IO) { syncTodoGroups(groups) }
                    com.bumptech.glide.g_2.n(app, count)
                    mutableTodoCount.value = count
                    mutableTodoGroups.value = buildTodoList(groups)
                    mutableIsLoadingMore.value = false
                    markTodosLoaded()
                    com.bumptech.glide.g_2.d(app)
                    mutableError.value = null
                    return
                }
                withContext(Dispatchers.IO) { DeleteLocalTodosCoroutine(this@loadRecentTodos).execute() }
                com.bumptech.glide.g_2.n(app, 0)
                mutableTodoCount.value = 0
                mutableTodoGroups.value = emptyList()
                mutableIsLoadingMore.value = false
                markTodosLoaded()
                com.bumptech.glide.g_2.d(app)
                return
            }
            // Null groups here clear needs_refresh, so a rejected response on an empty local copy
            // does not force a fetch on the next call.
            mutableTodoGroups.value = emptyList()
            mutableIsLoadingMore.value = false
            markTodosLoaded()
            prefs.edit().putBoolean("needs_refresh", false).apply()
        } catch (e: Exception) {
            Log.e("MainViewModel", "从服务端拉取待办列表异常", e)
            mutableError.value = buildErrorState(e).message
            mutableTodoGroups.value = emptyList()
            mutableIsLoadingMore.value = false
        }
    } catch (e: Exception) {
        Log.e("MainViewModel", "加载最近待办列表失败", e)
        mutableError.value = "加载待办失败：${e.message}"
        mutableTodoGroups.value = emptyList()
        mutableIsLoadingMore.value = false
        return
    } finally {
        // Runs after every return above and after exceptions, so the refreshing state set at the
        // start never stays on.
        if (requestedRemote) {
            mutableIsRefreshing.value = false
        }
    }
}
