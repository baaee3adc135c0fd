package com.solvenia.vv.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.remote.dto.NoteListItemDTO
import com.solvenia.vv.data.remote.dto.TodoGroupDTO
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.viewmodel.tasks.NetworkErrorState
import app.viewmodel.tasks.NoteFilter
import app.viewmodel.tasks.SortMode
import a4.TodoGroupItem
import app.voice.AuthTokenStore
import voice.QuotaInfoDataSource
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    // Koin API 服务
    private val apiService: QuickNoteApiService by inject()

    private val dataSource: QuotaInfoDataSource by inject()
    
    // 本地数据库
    private val database = QuickNoteDatabase.getDatabase(application)
    
    // LiveData for notes
    private val mutableNotes = MutableLiveData<List<NoteListItemDTO>>()
    val notes: LiveData<List<NoteListItemDTO>> = mutableNotes
    
    // LiveData for loading state
    private val mutableLoading = MutableLiveData<Boolean>()
    
    // LiveData for todo groups
    private val mutableTodoGroups = MutableLiveData<List<TodoGroupItem>>()
    val todoGroups: LiveData<List<TodoGroupItem>> = mutableTodoGroups
    
    // LiveData for count
    private val mutableCount = MutableLiveData<Int>(0)
    val count: LiveData<Int> = mutableCount
    
    // LiveData for selected item
    private val mutableSelectedItem = MutableLiveData<Any>()
    val selectedItem: LiveData<Any> = mutableSelectedItem
    
    // LiveData for todos
    private val mutableTodos = MutableLiveData<List<TodoEntity>>()
    val todos: LiveData<List<TodoEntity>> = mutableTodos
    
    // LiveData for filter type
    // 默认为显示全部笔记
    private val mutableFilterType = MutableLiveData<NoteFilter>()
    val filterType: LiveData<NoteFilter> = mutableFilterType
    
    // LiveData for noteLoad state
    private val mutableNoteLoad = MutableLiveData<Boolean>()
    val noteLoad: LiveData<Boolean> = mutableNoteLoad
    
    // LiveData for selected note
    private val mutableSelectedNote = MutableLiveData<String?>()
    val selectedNote: LiveData<String?> = mutableSelectedNote
    
    // LiveData for refreshing state
    private val mutableRefreshing = MutableLiveData<Boolean>(false)
    val refreshing: LiveData<Boolean> = mutableRefreshing
    
    // 优先级排序模式 - 默认为紧急（URGENT）
    private val mutablePriorityMode = MutableLiveData<SortMode>(SortMode.URGENT)
    val priorityMode: LiveData<SortMode> = mutablePriorityMode

    /**
     * Declared before the loading init block, so the filter is already ALL when the first note
     * load runs.
     */
    init {
        // 初始化时设置默认值为显示全部笔记
        mutableFilterType.value = NoteFilter.ALL
    }
    
    init {
        // Notes load only when the store already holds a login; otherwise notes stay unset until
        // setFilter or an explicit load.
        viewModelScope.launch {
            val store = AuthTokenStore.getInstance(application)
            // 如果已登录则加载笔记
            if (store.isLoggedIn()) {
                loadRecentNotes(true)
            }
        }
    }

    // 生成只保留列表展示字段的笔记副本
    private fun trimNoteItem(note: NoteListItemDTO): NoteListItemDTO {
        // Builds a new instance from the listed display fields only.
        return NoteListItemDTO(
            id = note.id,
            title = note.title,
            noteType = note.noteType,
            scenario = note.scenario,
            summary = note.summary,
            isPinned = note.isPinned,
            isArchived = note.isArchived,
            todoCount = note.todoCount,
            completedTodoCount = note.completedTodoCount,
            createdAt = note.createdAt,
            updatedAt = note.updatedAt,
            startTime = note.startTime,
            endTime = note.endTime,
            sumStatus = note.sumStatus,
            transcriptionSyncStatus = note.transcriptionSyncStatus,
            analysisStatus = note.analysisStatus,
            analysisError = note.analysisError,
            analysisRole = note.analysisRole,
            recordingType = note.recordingType,
            transcriptionStatus = note.transcriptionStatus,
            textToSpeechStatus = note.textToSpeechStatus
        )
    }

    // 将远程待办分组转换为本地分组，缺少待办或笔记ID的分组被跳过
    private fun mapTodoGroups(groups: List<TodoGroupDTO>): List<TodoGroupItem> {
        return groups.mapNotNull { group ->
            val todos = group.todos ?: return@mapNotNull null
            val noteId = group.noteId ?: return@mapNotNull null
            val noteTitle = group.noteTitle ?: ""
            val noteIcon = group.noteIcon ?: ""
            val noteTime = group.noteTime ?: 0L
            val entities = todos.map { todo ->
                val createdAt = parseDate(todo.createdAt) ?: System.currentTimeMillis()
                val updatedAt = parseDate(todo.updatedAt) ?: System.currentTimeMillis()
                val dueDate = todo.dueDate?.let { parseDate(it) }
                val reminderTime = todo.reminderTime?.let { parseDate(it) }
                val completedAt = todo.completedAt?.let { parseDate(it) }
                val todoId = todo.id.toString()
                // Server rows are stored as already synced: serverId equals the local id and
                // isDirty is false.
                TodoEntity(
                    todoId, todo.content, todo.sourceType, todo.noteId, dueDate, reminderTime,
                    todo.isCompleted, completedAt,
                    alarmId = todo.alarmId,
                    createdAt = createdAt,
                    updatedAt = updatedAt,
                    serverId = todoId,
                    syncStatus = "SYNCED",
                    isDirty = false,
                    lastSyncTime = System.currentTimeMillis()
                )
            }
            TodoGroupItem(noteId, noteIcon, noteTitle, noteTime, entities)
        }
    }

    /**
     * Runs the DAO count on the IO dispatcher; the caller sets count after resuming on the main
     * thread.
     */
    private suspend fun loadTodoCount() = withContext(Dispatchers.IO) {
        database.todoDao().getPendingTodoCount()
    }

    /**
     * Only UnknownHostException, and ConnectException whose message mentions an unreachable
     * network or a failed connect, count as network errors. Timeouts, other errors and a null
     * message all get the generic retry text.
     */
    private fun toNetworkError(e: Exception): NetworkErrorState {
        val isNetworkError = when (e) {
            is ConnectException -> {
                val message = e.message ?: ""
                message.contains("ENETUNREACH") || message.contains("Network is unreachable")
                        || message.contains("failed to connect")
            }
            is SocketTimeoutException -> false
            is UnknownHostException -> true
            else -> false
        }
        val message = if (isNetworkError) "网络连接失败，请检查网络设置" else "请求失败，请稍后重试"
        return NetworkErrorState(message, isNetworkError)
    }

    private fun markTodosLoaded() {
        // commit() writes synchronously on the calling thread, so the flag is on disk before the
        // coroutine continues.
        getApplication<Application>().getSharedPreferences("main_view_model", Context.MODE_PRIVATE).edit()
            .putBoolean("has_loaded_todos", true)
            .commit()
    }

    private suspend fun saveTodos(todos: List<TodoEntity>) {
        withContext(Dispatchers.IO) {
            database.todoDao().insertAll(todos)
        }
    }

    fun setFilter(filterType: NoteFilter) {
        mutableFilterType.value = filterType
        mutableSelectedNote.value = null
        if (filterType == NoteFilter.TODO) {
            loadRecentTodos(false)
            loadTodoGroups(false)
        } else {
            loadRecentNotes(false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }

    /**
     * Ids are kept as one comma-separated string. Empty segments are dropped and duplicates
     * collapse, so "a,,b,a" gives {a, b}.
     */
    fun getDeletedNoteIds(): Set<String> {
        val prefs = getApplication<Application>().getSharedPreferences("main_view_model", Context.MODE_PRIVATE)
        val stored = prefs.getString("deleted_note_ids", "") ?: ""
        return if (stored.isNotEmpty()) {
            stored.split(",").filter { it.isNotEmpty() }.toSet()
        } else {
            emptySet()
        }
    }

    /**
     * Filters the list already held in notes against the deleted ids. Nothing here suspends, so
     * the whole block runs in one pass on the main thread.
     */
    fun loadRecentNotes(forceRefresh: Boolean) {
        viewModelScope.launch {
            mutableRefreshing.value = forceRefresh
            val deletedIds = getDeletedNoteIds()
            mutableNotes.value = mutableNotes.value.orEmpty()
                .filterNot { it.id in deletedIds }
                .map { trimNoteItem(it) }
            mutableNoteLoad.value = true
            mutableRefreshing.value = false
        }
    }

    fun loadRecentTodos(forceRefresh: Boolean) {
        viewModelScope.launch {
            mutableCount.value = loadTodoCount()
            markTodosLoaded()
        }
    }

    fun loadTodoGroups(forceRefresh: Boolean) {
        viewModelScope.launch {
            mutableRefreshing.value = forceRefresh
            saveTodos(mutableTodos.value.orEmpty())
            mutableRefreshing.value = false
        }
    }

    /**
     * A new SimpleDateFormat per call avoids sharing a formatter, which is not thread-safe. Times
     * are read in the device's default zone, text after the seconds is ignored, and any failure
     * yields null.
     */
    private fun parseDate(value: String): Long? {
        return try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(value)?.time
        } catch (e: Exception) {
            null
        }
    }
}
