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
import app.viewmodel.tasks.LoadRecentNotesJob
import app.viewmodel.tasks.DeleteNoteTask
import app.viewmodel.tasks.loadRecentTodos
import app.viewmodel.tasks.NoteFilter
import app.viewmodel.tasks.SortMode
import a4.TodoGroupItem
import app.voice.AuthTokenStore
import com.solvenia.vv.data.model.Note
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AndroidViewModel supplies the Application used for the database, token store and preferences;
 * KoinComponent lets the by inject() fields resolve lazily on first access.
 */
class MainViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    // Koin API 服务
    val apiService: QuickNoteApiService by inject()

    private val dataSource: app.voice.QuotaManager by inject()
    
    // 本地数据库
    val database = QuickNoteDatabase.getDatabase(application)
    /**
     * A custom getter, so AuthTokenStore.getInstance runs on every access instead of being stored
     * once.
     */
    val authTokenStore get() = AuthTokenStore.getInstance(getApplication())
    
    // LiveData for notes
    val mutableNotes = MutableLiveData<List<Note>>()
    /**
     * Each public mutableX is paired with a read-only view of the same object: writers set the
     * mutable one, and observers should watch the view.
     */
    val notes: LiveData<List<Note>> = mutableNotes
    
    // LiveData for loading state
    val mutableIsLoadingMore = MutableLiveData<Boolean>()
    val isLoadingMore: LiveData<Boolean> = mutableIsLoadingMore
    
    // LiveData for todo groups
    val mutableTodoGroups = MutableLiveData<List<TodoGroupItem>>()
    val todoGroups: LiveData<List<TodoGroupItem>> = mutableTodoGroups
    
    // LiveData for count
    val mutableTodoCount = MutableLiveData<Int>(0)
    /**
     * Starts at 0 so observers get a value before loadSummary replaces it with the DAO's count.
     */
    val todoCount: LiveData<Int> = mutableTodoCount
    
    // LiveData for selected item
    val mutableNoteCounts = MutableLiveData<Any>()
    val noteCounts: LiveData<Any> = mutableNoteCounts
    
    // LiveData for todos
    private val mutableTodos = MutableLiveData<List<TodoEntity>>()
    val todos: LiveData<List<TodoEntity>> = mutableTodos
    
    // LiveData for filter type
    // 默认为显示全部笔记
    val mutableCurrentFilter = MutableLiveData<NoteFilter>()
    val currentFilter: LiveData<NoteFilter> = mutableCurrentFilter
    
    // LiveData for noteLoad state
    val mutableError = MutableLiveData<String?>()
    val error: LiveData<String?> = mutableError
    
    // LiveData for selected note
    val mutableSearchKeyword = MutableLiveData<String?>()
    val searchKeyword: LiveData<String?> = mutableSearchKeyword
    /**
     * Has no read-only view, so readers use the mutable field directly.
     */
    val mutableRecentNotes = MutableLiveData<List<Note>>()
    
    // LiveData for refreshing state
    val mutableIsRefreshing = MutableLiveData<Boolean>(false)
    val isRefreshing: LiveData<Boolean> = mutableIsRefreshing
    
    // 优先级排序模式 - 默认为紧急（URGENT）
    val mutableSortMode = MutableLiveData<SortMode>(SortMode.URGENT)
    val sortMode: LiveData<SortMode> = mutableSortMode

    /**
     * Init blocks run in declaration order, so the filter is already ALL before the block below
     * starts a load.
     */
    init {
        // 初始化时设置默认值为显示全部笔记
        mutableCurrentFilter.value = NoteFilter.ALL
    }
    
    init {
        // The login check runs inside the coroutine; when logged out nothing is loaded, and notes
        // stays without a value until loadNotes is called.
        viewModelScope.launch {
            val store = AuthTokenStore.getInstance(application)
            // 如果已登录则加载笔记
            if (store.isLoggedIn()) {
                loadNotes(true)
            }
        }
    }

    // 生成只保留列表展示字段的笔记副本
    fun trimNoteItem(note: NoteListItemDTO): NoteListItemDTO {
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
    fun buildTodoList(groups: List<TodoGroupDTO>): List<TodoGroupItem> {
        return groups.mapNotNull { group ->
            val todos = group.todos ?: return@mapNotNull null
            val noteId = group.noteId ?: return@mapNotNull null
            // Missing group fields fall back to an empty title, an empty icon and time 0 instead
            // of dropping the group.
            val noteTitle = group.noteTitle ?: ""
            val noteIcon = group.noteIcon ?: ""
            val noteTime = group.noteTime ?: 0L
            val entities = todos.map { todo ->
                val createdAt = todo.createdAt?.let { parseTimestamp(it) } ?: System.currentTimeMillis()
                val updatedAt = todo.updatedAt?.let { parseTimestamp(it) } ?: System.currentTimeMillis()
                // Unlike the two stamps above, these three stay null when missing or unparsable.
                val dueDate = todo.dueDate?.let { parseTimestamp(it) }
                val reminderTime = todo.reminderTime?.let { parseTimestamp(it) }
                val completedAt = todo.completedAt?.let { parseTimestamp(it) }
                // The same id string serves as both the local id and serverId.
                val todoId = todo.id.toString()
                TodoEntity(
                    todoId, todo.content ?: "", todo.sourceType ?: "MANUAL", todo.noteId, dueDate, reminderTime,
                    todo.isCompleted, completedAt,
                    alarmId = todo.alarmId,
                    createdAt = createdAt,
                    updatedAt = updatedAt,
                    serverId = todoId,
                    syncStatus = "SYNCED",
                    needsUpload = false,
                    lastSyncTime = System.currentTimeMillis()
                )
            }
            TodoGroupItem(noteId, noteIcon, noteTitle, noteTime, entities)
        }
    }

    /**
     * Runs the DAO query on the IO dispatcher and then returns to the caller's context, so
     * loadSummary can set LiveData.value on the main thread.
     */
    private suspend fun loadTodoCount() = withContext(Dispatchers.IO) {
        database.todoDao().getValidTodoCount(System.currentTimeMillis())
    }

    /**
     * A ConnectException counts as a network error only if its message contains one of the three
     * phrases; "failed to connect to host" is true, and a null message becomes "" and is false.
     * UnknownHostException is always a network error. SocketTimeoutException and every other
     * exception get the generic retry message.
     */
    fun buildErrorState(e: Exception): NetworkErrorState {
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

    /**
     * commit writes synchronously on the calling thread, unlike apply.
     * PersonalCenterViewModel.clearLocalCaches wipes this file on logout.
     */
    fun markTodosLoaded() {
        getApplication<Application>().getSharedPreferences("main_view_model", Context.MODE_PRIVATE).edit()
            .putBoolean("has_loaded_todos", true)
            .commit()
    }

    private suspend fun saveTodos(todos: List<TodoEntity>) {
        withContext(Dispatchers.IO) {
            database.todoDao().insertTodos(todos)
        }
    }

    fun setFilter(filterType: NoteFilter) {
        mutableCurrentFilter.value = filterType
        mutableSearchKeyword.value = null
        if (filterType == NoteFilter.TODO) {
            loadSummary(false)
            loadTodos(false)
        } else {
            loadNotes(false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }

    /**
     * Splitting drops empty pieces, so "a,,b" gives {"a","b"} and a missing or empty value gives
     * an empty set; nothing in this class writes the key.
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

    fun loadNotes(forceRefresh: Boolean) {
        // Every call launches a new job and none are merged or cancelled, so two quick calls run
        // two loads.
        viewModelScope.launch { LoadRecentNotesJob(this@MainViewModel, forceRefresh).run() }
    }

    fun deleteNote(note: Note) {
        // Only the note's id is passed to the task.
        viewModelScope.launch { DeleteNoteTask(this@MainViewModel, note.id).run() }
    }

    fun loadSummary(forceRefresh: Boolean) {
        viewModelScope.launch {
            // The count is read off the main thread, and the assignment then runs back on the main
            // thread.
            mutableTodoCount.value = loadTodoCount()
        }
    }

    fun loadTodos(forceRefresh: Boolean) {
        viewModelScope.launch { loadRecentTodos(forceRefresh) }
    }

    fun parseTimestamp(value: String?): Long? {
        return if (value == null) null else try {
            // A new SimpleDateFormat is made on each call, so no formatter instance is shared.
            // There is no zone in the pattern, so text is read in the device's default time zone.
            // parse reads from the start and may ignore trailing text, so a suffix after the
            // seconds still parses.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(value)?.time
        } catch (e: Exception) {
            null
        }
    }

    // The to-do reminder and edit paths (app/tasks) report through these
    fun setLoading(loading: Boolean) { mutableIsRefreshing.value = loading }
    /**
     * Only true triggers a forced to-do reload; false does nothing.
     */
    fun setRefreshTodos(refresh: Boolean) { if (refresh) loadTodos(true) }
    /**
     * An alias that goes through the same to-do loading path.
     */
    fun loadTodoGroups(forceRefresh: Boolean) = loadTodos(forceRefresh)

    // RefreshUserInfoCoroutine's names: the login store, and the signed-in user's info it stores (null when logged out)
    val repository get() = authTokenStore
    val selectedPatient = MutableLiveData<com.solvenia.vv.data.remote.dto.UserInfoDTO?>()
}
