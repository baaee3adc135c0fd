package com.solvenia.vv.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.data.remote.dto.NoteListItemDTO
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import app.viewmodel.tasks.ContentFilter
import app.viewmodel.tasks.DateFilter
import app.viewmodel.tasks.FilterSignature
import app.viewmodel.tasks.SortOrder
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import a4.TodoGroupItem
import com.solvenia.vv.data.local.QuickNoteDatabase

/**
 * Implementing KoinComponent lets the API service and database be resolved lazily with inject() on
 * first access instead of through constructor parameters.
 */
class KnowledgeBaseViewModel : ViewModel(), KoinComponent {

    val apiService: QuickNoteApiService by inject()
    val database: QuickNoteDatabase by inject()

    /**
     * applyFolderCounts recomputes each folder's filteredCount and replaces the whole list rather
     * than mutating the folders in it.
     */
    internal val _folders = MutableLiveData<List<Folder>>()
    val foldersLive: LiveData<List<Folder>> = _folders

    private val _filteredNotes = MutableLiveData<List<NoteListItemDTO>>()
    val filteredNotesLive: LiveData<List<NoteListItemDTO>> = _filteredNotes

    val _notes = MutableLiveData<List<NoteListItemDTO>>()
    val notesLive: LiveData<List<NoteListItemDTO>> = _notes

    private val _todoGroups = MutableLiveData<List<TodoGroupItem>>()
    val todoGroupsLive: LiveData<List<TodoGroupItem>> = _todoGroups

    /**
     * loadTodoGroups sets this true only for a reset page load and clears it in its finally block.
     */
    val isRefreshing = MutableLiveData(false)
    val isRefreshingLive: LiveData<Boolean> = isRefreshing

    val isLoadingMore = MutableLiveData(false)
    val isLoadingMoreLive: LiveData<Boolean> = isLoadingMore

    val errorMessage = MutableLiveData<String>()
    val errorMessageLive: LiveData<String> = errorMessage

    val pendingAction = MutableLiveData<Any?>()
    val pendingActionLive: LiveData<Any?> = pendingAction

    val todoCount = MutableLiveData(0)
    val todoCountLive: LiveData<Int> = todoCount

    /**
     * This is the page size sent to getNotes, and page is the next notes page to request, starting
     * at 1.
     */
    private val initialPageSize = 10
    private var page = 1
    var canLoadMore = true
    /**
     * Blocks overlapping note requests. It is cleared in finally, so a failed request does not
     * block later loads.
     */
    private var loading = false

    private val pageSize = 20
    private var nextPage = 1
    var hasMorePages = true
    private var fetchingTodos = false

    var typeFilter: ContentFilter = ContentFilter.ALL
    var dateFilter: DateFilter = DateFilter.ALL
    var sortOrder: SortOrder = SortOrder.UPDATED_DESC
    var folderId: Long? = null
    var keyword: String = ""
    var startDate: LocalDate? = null
    var endDate: LocalDate? = null

    /**
     * Holds the pinned notes from getPinnedNotes, which feed _filteredNotes. It is kept apart from
     * rawNotes, which gathers the paged results.
     */
    internal var allNotes: List<NoteListItemDTO> = emptyList()
    val visibleNotes = mutableListOf<NoteListItemDTO>()
    /**
     * Gathers every page of the current query in arrival order and is cleared only on a reset
     * page. filterNotes derives each visible list from it.
     */
    val rawNotes = mutableListOf<NoteListItemDTO>()
    /**
     * Stores the signature of the query that filled rawNotes, so setFilter can tell whether a type
     * switch can be served locally without a request.
     */
    private var lastQuery: FilterSignature? = null
    private val todoGroupList = mutableListOf<TodoGroupItem>()
    private var lastQueryKey: String? = null

    /**
     * Failures are reported through errorMessage instead of being thrown. After a failed load the
     * previous folder list stays in place.
     */
    fun loadFolders() {
        viewModelScope.launch {
            try {
                val resp = apiService.getFolders()
                if (resp.isSuccessful && resp.body()?.isSuccess() == true && resp.body()?.data != null) {
                    // Note counts start at zero here; applyFolderCounts fills them in from the notes
                    // loaded so far (as LoadFoldersJob does) and again once notes are loaded.
                    _folders.value = resp.body()!!.data!!.map { Folder.fromDTO(it, 0, 0) }
                    applyFolderCounts()
                } else {
                    errorMessage.value = "加载文件夹失败"
                }
            } catch (e: Exception) {
                errorMessage.value = "加载文件夹失败: ${e.message}"
            }
        }
    }

    fun setFilter(filter: ContentFilter, forceReload: Boolean = false) {
        // Selecting the filter that is already active does nothing unless forceReload is set.
        if (typeFilter == filter && !forceReload) {
            return
        }
        typeFilter = filter
        val sameFilterWithData = filter != ContentFilter.TODO
            && rawNotes.isNotEmpty()
            && lastQuery == currentQuery()
        if (sameFilterWithData && !forceReload) {
            val list = filterNotes(filter, useFolder = true)
            visibleNotes.clear()
            visibleNotes.addAll(list)
            _notes.value = list
            todoGroupList.clear()
            _todoGroups.value = emptyList()
            applyFolderCounts()
            updateQueryKey()
            applyFilters()
        } else {
            if (filter == ContentFilter.TODO) {
                todoGroupList.clear()
                _todoGroups.value = emptyList()
            }
            if (forceReload) {
                refreshNotes(resetList = true)
            }
        }
    }

    fun reloadTodoGroups() {
        if (typeFilter == ContentFilter.TODO) {
            viewModelScope.launch { fetchTodoGroups(resetPage = false) }
        } else {
            loadTodoGroups(resetPage = false)
        }
    }

    /**
     * Pinned notes are fetched only when no filter is active, and with any filter set the pinned
     * list is emptied instead. In both cases the paged load follows, and it resets paging when
     * resetList is true.
     */
    fun refreshNotes(resetList: Boolean = true) {
        if (resetList) {
            val hasFilters = keyword.isNotBlank()
                || folderId != null
                || typeFilter != ContentFilter.ALL
                || dateFilter != DateFilter.ALL
            if (!hasFilters) {
                viewModelScope.launch {
                    try {
                        val response = apiService.getPinnedNotes()
                        val notes = response.body()?.data
                        if (response.isSuccessful && response.body()?.isSuccess() == true && notes != null) {
                            allNotes = notes
                        }
                    } catch (e: Exception) {
                        errorMessage.value = "加载笔记失败：${e.message}"
                    }
                    // This runs even after a failure, so the pinned list is rebuilt from whatever
                    // allNotes already held.
                    applyFilters()
                }
            } else {
                _filteredNotes.value = emptyList()
            }
        }
        loadTodoGroups(resetPage = resetList)
    }

    private fun loadTodoGroups(resetPage: Boolean) {
        if (typeFilter == ContentFilter.TODO) {
            viewModelScope.launch { fetchTodoGroups(resetPage) }
            return
        }
        if (loading) return
        if (!resetPage && !canLoadMore) return

        loading = true
        if (resetPage) {
            isRefreshing.value = true
            page = 1
            canLoadMore = true
            visibleNotes.clear()
            todoGroupList.clear()
            _todoGroups.value = emptyList()
        } else {
            isLoadingMore.value = true
        }

        viewModelScope.launch {
            try {
                val (start, end) = formattedDateRange()
                val response = apiService.getNotes(
                    folderId = folderId,
                    type = noteTypeParam(),
                    keyword = keyword.takeIf { it.isNotBlank() },
                    startDate = start,
                    endDate = end,
                    sort = sortOrder.name,
                    page = page,
                    size = initialPageSize
                )
                val pageData = response.body()?.data
                if (response.isSuccessful && response.body()?.isSuccess() == true && pageData != null) {
                    mergeNotes(pageData.content, resetPage)
                    // For example, with totalPages 3 and page 1, canLoadMore becomes true and page
                    // becomes 2. At page 3 it becomes false and page stays at 3, and totalPages 0
                    // also ends paging.
                    canLoadMore = pageData.totalPages != 0 && page < pageData.totalPages
                    if (canLoadMore) {
                        page += 1
                    }
                } else {
                    // Any failure stops further paging until a reset, because only a resetPage
                    // load sets canLoadMore back to true.
                    canLoadMore = false
                    errorMessage.value = response.body()?.message ?: "加载笔记失败"
                }
            } catch (e: Exception) {
                canLoadMore = false
                errorMessage.value = "加载笔记失败：${e.message}"
            } finally {
                loading = false
                isRefreshing.value = false
                isLoadingMore.value = false
            }
        }
    }

    /**
     * This is a suspend function, so callers await it inside their own coroutine. It follows the
     * same guard rules as the notes loader with its own flags, and it publishes a toList copy so
     * observers receive a new list instance.
     */
    internal suspend fun fetchTodoGroups(resetPage: Boolean) {
        if (fetchingTodos) return
        if (!resetPage && !hasMorePages) return

        fetchingTodos = true
        if (resetPage) {
            todoGroupList.clear()
            _todoGroups.value = emptyList()
            nextPage = 1
            hasMorePages = true
        }

        try {
            val (start, end) = formattedDateRange()
            val response = apiService.getFilteredTodoGroups(
                folderId = folderId,
                type = noteTypeParam(),
                keyword = keyword.takeIf { it.isNotBlank() },
                startDate = start,
                endDate = end,
                sortType = "URGENT",
                page = nextPage,
                size = pageSize
            )
            if (response.isSuccessful && response.body()?.isSuccess() == true && response.body()?.data != null) {
                val pageData = response.body()!!.data!!
                val groups = pageData.content.map { dto ->
                    TodoGroupItem(
                        noteId = dto.noteId ?: "",
                        noteIcon = dto.noteIcon ?: "",
                        noteTitle = dto.noteTitle ?: "",
                        noteTime = dto.noteTime ?: 0L,
                        todos = dto.todos?.map { TodoEntity.fromDTO(it) } ?: emptyList()
                    )
                }
                todoGroupList.addAll(groups)
                _todoGroups.value = todoGroupList.toList()
                todoCount.value = todoGroupList.sumOf { it.todos.size }
                hasMorePages = pageData.totalPages != 0 && nextPage < pageData.totalPages
                if (hasMorePages) {
                    nextPage += 1
                }
            } else {
                hasMorePages = false
                // An HTTP failure reports the response message. A successful response with a
                // failing body reports the body's message, or the default text when that is null.
                errorMessage.value = if (!response.isSuccessful) {
                    "获取待办失败：${response.message()}"
                } else {
                    response.body()?.message ?: "获取待办失败"
                }
            }
        } catch (e: Exception) {
            hasMorePages = false
            errorMessage.value = "获取待办失败：${e.message}"
        } finally {
            fetchingTodos = false
        }
    }


    /**
     * Counts notes per folder among the rawNotes of the current type while ignoring the folder
     * filter, so each folder shows its own total. A note in two folders adds one to each, and keys
     * are the string form of the note's folder ids, matched against folder.id.
     */
    internal fun applyFolderCounts() {
        // Returns early until folders have loaded, which is why loadFolders calls this again once
        // they arrive.
        val base = _folders.value ?: return
        if (base.isEmpty()) return
        val countMap = mutableMapOf<String, Int>()
        val source = filterNotes(typeFilter, useFolder = false)
        source.forEach { item ->
            item.folderIds?.forEach { id ->
                countMap[id.toString()] = (countMap[id.toString()] ?: 0) + 1
            }
        }
        val updated = mutableListOf<Folder>()
        base.forEach { folder ->
            val count = countMap[folder.id] ?: 0
            updated.add(folder.copy(filteredCount = count))
        }
        _folders.value = updated
    }

    fun applyFilters() {
        val shouldFilter = keyword.isNotBlank() || folderId != null || typeFilter != ContentFilter.ALL || dateFilter != DateFilter.ALL
        // 有任何筛选条件时该列表不展示
        if (shouldFilter) {
            _filteredNotes.value = emptyList()
            return
        }

        // 1) 类型
        val afterType = allNotes.filter { matchesType(it) }

        // 2) 文件夹
        val afterFolder = if (folderId != null) {
            afterType.filter { note -> note.folderIds?.any { it == folderId } == true }
        } else afterType

        // 3) 日期
        val (start, end) = currentDateRange()
        // With neither bound set, every note is kept. Otherwise createdAt is parsed first with the
        // fixed pattern and then with the ISO parser, and a note with an unparseable date is
        // dropped. Both bounds are inclusive, since only isBefore and isAfter reject a note.
        val afterDate = afterFolder.filter { note ->
            if (start == null && end == null) return@filter true
            val noteDate = runCatching {
                LocalDateTime.parse(note.createdAt, dateTimeFormatter).toLocalDate()
            }.getOrNull() ?: runCatching {
                LocalDateTime.parse(note.createdAt).toLocalDate()
            }.getOrNull()
            when {
                noteDate == null -> false
                start != null && noteDate.isBefore(start) -> false
                end != null && noteDate.isAfter(end) -> false
                else -> true
            }
        }

        _filteredNotes.value = afterDate
    }

    private fun matchesType(note: NoteListItemDTO): Boolean = when (typeFilter) {
        ContentFilter.ALL -> true
        ContentFilter.VOICE -> note.noteType.equals("VOICE", ignoreCase = true) || note.noteType.equals("TEXTVIEO", ignoreCase = true)
        ContentFilter.DOCUMENT -> note.noteType.equals("DOCUMENT", ignoreCase = true)
        ContentFilter.TODO -> note.todoCount > 0
    }

    /**
     * Returns an inclusive range. LAST_7_DAYS runs from today minus 6 through today, which is
     * seven days counting today. CUSTOM with only a start uses that start for both ends, and
     * reversed custom dates are swapped so start never comes after end.
     */
    private fun currentDateRange(): Pair<LocalDate?, LocalDate?> {
        val today = LocalDate.now()
        return when (dateFilter) {
            DateFilter.ALL -> null to null
            DateFilter.TODAY -> today to today
            DateFilter.LAST_7_DAYS -> today.minusDays(6) to today
            DateFilter.THIS_MONTH -> today.withDayOfMonth(1) to today.withDayOfMonth(today.lengthOfMonth())
            DateFilter.CUSTOM -> {
                val s = startDate
                val e = endDate ?: s
                if (s != null && e != null && s.isAfter(e)) e to s else s to e
            }
        }
    }

    /**
     * Dates are sent as yyyy-MM-dd strings, and a null end means that side has no bound.
     */
    internal fun formattedDateRange(): Pair<String?, String?> {
        val (start, end) = currentDateRange()
        val fmt = DateTimeFormatter.ISO_LOCAL_DATE
        return start?.format(fmt) to end?.format(fmt)
    }

    internal fun noteTypeParam(): String? = when (typeFilter) {
        ContentFilter.DOCUMENT -> "DOCUMENT"
        ContentFilter.VOICE -> null
        ContentFilter.ALL -> null
        ContentFilter.TODO -> null
    }

    /**
     * Resets only the published values: rawNotes, allNotes, the paging cursors and the filter
     * fields keep their state.
     */
    fun clearAll() {
        _folders.value = emptyList()
        _filteredNotes.value = emptyList()
        _notes.value = emptyList()
        _todoGroups.value = emptyList()
        todoCount.value = 0
    }

    /**
     * typeFilter and folderId are not part of the signature, so changing either of them keeps the
     * signature equal.
     */
    private fun currentQuery(): FilterSignature {
        return FilterSignature(keyword, dateFilter, startDate, endDate, sortOrder)
    }

    fun filterNotes(filter: ContentFilter, useFolder: Boolean): List<NoteListItemDTO> {
        val base = when (filter) {
            ContentFilter.ALL -> rawNotes.toList()
            ContentFilter.VOICE -> rawNotes.filter { it.noteType.equals("VOICE", ignoreCase = true) || it.noteType.equals("TEXTVIEO", ignoreCase = true) }
            ContentFilter.DOCUMENT -> rawNotes.filter { it.noteType.equals("DOCUMENT", ignoreCase = true) }
            ContentFilter.TODO -> emptyList()
        }
        return if (useFolder && folderId != null) {
            val targetFolder = folderId!!
            base.filter { note -> note.folderIds?.any { it == targetFolder } == true }
        } else base
    }

    private suspend fun mergeNotes(list: List<NoteListItemDTO>, resetPage: Boolean) {
        if (typeFilter == ContentFilter.TODO) {
            // 待办视图使用分组接口
            fetchTodoGroups(resetPage)
            _notes.value = emptyList()
            return
        }

        if (resetPage) {
            rawNotes.clear()
            lastQueryKey = null
        }
        rawNotes.addAll(list)
        lastQuery = currentQuery()

        val newVisibleList = filterNotes(typeFilter, useFolder = true)
        visibleNotes.clear()
        visibleNotes.addAll(newVisibleList)
        _notes.value = newVisibleList

        updateQueryKey()
        applyFolderCounts()
        if (resetPage) {
            todoGroupList.clear()
            _todoGroups.value = emptyList()
        }
        applyFilters()
    }

    /**
     * The key joins the signature, the type name and the folder, ending in |ALL when no folder is
     * selected. A matching key skips the request, so merging several pages of one query fetches
     * the count once, and only the first page of up to 20 groups is counted.
     */
    fun updateQueryKey() {
        val key = buildString {
            append(currentQuery())
            append('|').append(typeFilter.name)
            append('|').append(folderId ?: "ALL")
        }
        if (key == lastQueryKey) return
        lastQueryKey = key
        viewModelScope.launch {
            try {
                val (start, end) = formattedDateRange()
                val response = apiService.getFilteredTodoGroups(
                    folderId = folderId,
                    type = noteTypeParam(),
                    keyword = keyword.takeIf { it.isNotBlank() },
                    startDate = start,
                    endDate = end,
                    sortType = "URGENT",
                    page = 1,
                    size = pageSize
                )
                val pageData = response.body()?.data
                if (response.isSuccessful && response.body()?.isSuccess() == true && pageData != null) {
                    todoCount.value = pageData.content.sumOf { it.todos?.size ?: 0 }
                }
            } catch (e: Exception) {
                errorMessage.value = "获取待办失败：${e.message}"
            }
        }
    }

    /**
     * Parses createdAt values of the form date T time with whole seconds. Property initialisers
     * run during construction, so this is set before any method can use it.
     */
    private val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
}
