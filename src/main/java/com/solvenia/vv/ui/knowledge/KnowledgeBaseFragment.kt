package com.solvenia.vv.ui.knowledge

import android.Manifest
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.core.state.a_2
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.databinding.FragmentKnowledgeBaseBinding
import com.solvenia.vv.service.EventReportService
import com.solvenia.vv.ui.adapters.FolderAdapter
import com.solvenia.vv.ui.adapters.NoteAdapter
import com.solvenia.vv.ui.adapters.TodoGroupAdapter
import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel
import app.login.ActivityNavigationAction
import app.tasks.ClickHandler
import app.voice.AuthTokenStore
import app.voice.DialogHelper
import app.voice.PermissionRequestAction
import app.knowledge.folder.AllNotesListCallback
import app.knowledge.folder.DateSetListener
import app.knowledge.folder.fetchNote
import app.knowledge.folder.KnowledgeBaseCallback
import app.note.nav.NoteDetailNavigator
import app.knowledge.folder.KnowledgeBaseClickListener
import app.knowledge.folder.NoteRefreshTask
import app.knowledge.folder.RecordingRefreshTask
import app.knowledge.folder.TodoActionLambda
import app.knowledge.folder.TodoEditCallback
import app.knowledge.folder.UpdateTodoPriorityAction
import app.bootstrap.ServiceLookupLambda
import app.viewmodel.tasks.ContentFilter
import app.viewmodel.tasks.DateFilter
import app.viewmodel.tasks.SortOrder
import app.config.ConfigManager
import app.tasks.DialogDismissListener
import app.tasks.ObserverFunctionWrapper
import app.alarm.AlarmScheduler
import app.knowledge.folder.FolderSelectionDialog
import util.ToStringHelper
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the screen's filter state and view wiring, and leaves data loading to the view model
 * obtained in onViewCreated.
 */
class KnowledgeBaseFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so the binding getter throws if it is
     * read while no view exists.
     */
    var _binding: FragmentKnowledgeBaseBinding? = null
    val binding get() = _binding!!

    /**
     * Resolved on first access, not at construction; the cast throws if the lookup returns a
     * different type.
     */
    private val quickNoteApi: QuickNoteApiService by lazy {
        ServiceLookupLambda(this, 19).invoke() as QuickNoteApiService
    }

    lateinit var folderAdapter: FolderAdapter
    lateinit var pinnedNotesAdapter: NoteAdapter
    lateinit var allNotesAdapter: NoteAdapter
    lateinit var todoGroupAdapter: TodoGroupAdapter

    private val userSession: AuthTokenStore by lazy {
        ServiceLookupLambda(this, 20).invoke() as AuthTokenStore
    }

    private val featureGate: ConfigManager by lazy {
        ServiceLookupLambda(this, 21).invoke() as ConfigManager
    }

    /**
     * Set on the first onResume, so the entry event is enqueued once per fragment instance, not
     * once per view or per resume.
     */
    var entryLogged = false

    val analyticsReporter: EventReportService by lazy {
        ServiceLookupLambda(this, 22).invoke() as EventReportService
    }

    lateinit var viewModel: KnowledgeBaseViewModel

    /**
     * Kept in step with viewModel.sortOrder by setSortOption, and used for the sort label text.
     */
    var sortOption: SortOrder = SortOrder.UPDATED_DESC
    var categoryFilter: ContentFilter = ContentFilter.ALL
    var timeFilter: DateFilter = DateFilter.ALL
    var shouldReload = false
    /**
     * Set by openFolderManagement and consumed by the next onResume, which reloads folders and
     * notes.
     */
    var pendingReload = false
    var pendingCalendarTodo: TodoEntity? = null
    var searchQuery: String? = null
    var pendingFullLoad = false

    /**
     * Used by updateTimeRangeLabels; formats a date as a four-digit year, two-digit month and
     * two-digit day joined by hyphens.
     */
    val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.getDefault())
    var placeholderText: String = ""

    companion object {

        /** 获取笔记所属的文件夹ID集合，失败时返回空集合 */
        suspend fun loadNoteFolderIds(fragment: KnowledgeBaseFragment, id: String): Set<Long> {
            // fetchNote runs on the IO dispatcher and each folder id is converted to Long. A
            // non-success response, a null body, data or folderIds, or any thrown exception all
            // end up as an empty set, and duplicate ids collapse in the set.
            return try {
                val response = withContext(Dispatchers.IO) { fragment.fetchNote(id) }
                if (response.isSuccessful) {
                    response.body()?.data?.folderIds?.map { it.toLong() }?.toSet() ?: emptySet()
                } else {
                    emptySet()
                }
            } catch (e: Exception) {
                emptySet()
            }
        }

        /**
         * DOCUMENT notes go to NoteRefreshTask and every other type, including null, goes to
         * RecordingRefreshTask. Both run in the fragment's lifecycleScope, so they are cancelled
         * when the fragment is destroyed.
         */
        fun openNoteByType(fragment: KnowledgeBaseFragment, note: Note) {
            if (note.type == NoteType.DOCUMENT) {
                fragment.lifecycleScope.launch { NoteRefreshTask(fragment, note)() }
            } else {
                fragment.lifecycleScope.launch { RecordingRefreshTask(fragment, note)() }
            }
        }
        fun addTodoToCalendar(fragment: KnowledgeBaseFragment, todo: TodoEntity) {
            if (fragment.hasCalendarPermissions()) {
                fragment.showReminderPicker(todo)
                fragment.pendingCalendarTodo = null
            } else {
                fragment.pendingCalendarTodo = todo
                val context = fragment.requireActivity()
                val callback = TodoActionLambda(fragment, todo, 0)
                val elseAction: () -> Unit = { ActivityNavigationAction(fragment, 4)() }
                val hasRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                val hasWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED

                if (hasRead && hasWrite) {
                    callback()
                } else {
                    DialogHelper.showPermissionRationale(context, "为了确保您在使用时能够将待办事项添加到系统日历，\"小觅语记\"需要申请日历权限", PermissionRequestAction(context, 10001, 0), elseAction, {}, {})
                }
            }
        }
        @SuppressLint("InflateParams")
        fun showDeleteNoteDialog(fragment: KnowledgeBaseFragment, note: Note) {
            val dialogView = LayoutInflater.from(fragment.requireContext())
                .inflate(R.layout.dialog_delete_note, null)
            val screenWidth = fragment.resources.displayMetrics.widthPixels
            val desiredWidth = (screenWidth * 0.85f).toInt()
            dialogView.minimumWidth = desiredWidth
             val depth = dialogView.layoutParams
            if (depth == null) {
                ToStringHelper.applyLayoutSize(desiredWidth, LinearLayout.LayoutParams.WRAP_CONTENT, dialogView)
            } else {
                depth.width = desiredWidth
                dialogView.layoutParams = depth
            }
            val dialog = AlertDialog.Builder(fragment.requireContext())
                .setView(dialogView)
                .setCancelable(true)
                .create()
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            val cancelBtn = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
            cancelBtn.setOnClickListener(DialogDismissListener(dialog, 5))
            val confirmBtn = dialogView.findViewById<MaterialButton>(R.id.btn_confirm)
            confirmBtn.setOnClickListener(ClickHandler( fragment, note, 9, dialog))
            dialog.show()
            dialog.window?.setLayout(desiredWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        fun setDetailLoadingOverlay(fragment: KnowledgeBaseFragment, visible: Boolean) {
            // GONE rather than INVISIBLE, so the hidden overlay takes no space; it needs a live
            // binding.
            fragment.binding.detailLoadingOverlay.visibility = if (visible) View.VISIBLE else View.GONE
        }

        suspend fun scheduleTodoAlarm(todo: TodoEntity, fragment: KnowledgeBaseFragment, triggerIfLater: Long?, message: String) {
            // Without an alarmId nothing is scheduled.
            val alarmId = todo.alarmId ?: return
            // Keeps reminderTime unless triggerIfLater is non-null and reminderTime is greater
            // than it, and falls back to triggerIfLater when reminderTime is null. With
            // reminderTime 5000 and triggerIfLater 3000 the result is 3000; with 2000 and 3000 it
            // is 2000. If both are null the alarm uses the current time, while the stored value
            // stays null.
            val targetTime = todo.reminderTime?.takeIf { triggerIfLater?.let { baseline -> it > baseline } != true } ?: triggerIfLater

            val requestCode = AlarmScheduler.scheduleAlarm(
                fragment.requireContext(),
                todo.id,
                alarmId,
                targetTime ?: System.currentTimeMillis(),
                message,
                todo.noteId
            )
            if (requestCode == -1) return
            val appContext = fragment.requireContext().applicationContext
            // The update runs on the IO dispatcher with the application context, so it does not
            // hold the fragment.
            withContext(Dispatchers.IO) { UpdateTodoPriorityAction(appContext, todo, targetTime, requestCode).run() }
        }
        fun updateEmptyState(fragment: KnowledgeBaseFragment) {
            val isLoadingMore = fragment.viewModel.isLoadingMoreLive.value == true
            val isRefreshing = fragment.viewModel.isRefreshingLive.value == true

            when {
                isLoadingMore -> {
                    fragment.binding.loadingMoreIndicator.visibility = View.VISIBLE
                    fragment.binding.tvLoadMore.visibility = View.GONE
                    fragment.binding.tvNoMore.visibility = View.GONE
                }
                isRefreshing -> {
                    fragment.binding.loadingMoreIndicator.visibility = View.GONE
                    fragment.binding.tvLoadMore.visibility = View.GONE
                    fragment.binding.tvNoMore.visibility = View.GONE
                }
                else -> {
                    fragment.binding.loadingMoreIndicator.visibility = View.GONE
                    val hasMoreToLoad = if (fragment.categoryFilter == ContentFilter.TODO) {
                        fragment.viewModel.hasMorePages
                    } else {
                        fragment.viewModel.canLoadMore
                    }
                    val items = if (fragment.categoryFilter == ContentFilter.TODO) {
                        fragment.viewModel.todoGroupsLive.value
                    } else {
                        fragment.viewModel.notesLive.value
                    }
                    val hasItems = !items.isNullOrEmpty()

                    if (!hasItems) {
                        fragment.binding.tvLoadMore.visibility = View.GONE
                        fragment.binding.tvNoMore.visibility = View.GONE
                    } else if (hasMoreToLoad) {
                        fragment.binding.tvLoadMore.visibility = View.VISIBLE
                        fragment.binding.tvNoMore.visibility = View.GONE
                    } else {
                        fragment.binding.tvLoadMore.visibility = View.GONE
                        fragment.binding.tvNoMore.visibility = View.VISIBLE
                    }
                }
            }
        }
        /**
         * The dates come wrapped in Ref.ObjectRef so the caller's lambdas can change them in
         * place; a null date shows the placeholder string.
         */
        fun updateTimeRangeLabels(startDateText: TextView, endDateText: TextView, fragment: KnowledgeBaseFragment, selectedStartDate: Ref.ObjectRef<LocalDate?>, selectedEndDate: Ref.ObjectRef<LocalDate?>) {
            startDateText.text = selectedStartDate.element?.format(fragment.dateFormatter) ?: fragment.getString(
                R.string.time_range_placeholder)
            endDateText.text = selectedEndDate.element?.format(fragment.dateFormatter) ?: fragment.getString(
                R.string.time_range_placeholder)
        }
    }


    fun refreshTabVisibility() {
        if (!isAdded) return
        val enablePlugins = featureGate.isDocumentAnalysisEnabled()
        binding.tabCategoryDocument.visibility = if (enablePlugins) View.VISIBLE else View.GONE
        binding.tabCategoryTodo.visibility = View.GONE
        binding.noteCategoryTabs.visibility = View.GONE
        if (!enablePlugins && categoryFilter == ContentFilter.DOCUMENT) {
            setCategoryFilter(ContentFilter.ALL)
        }
        if (categoryFilter == ContentFilter.TODO || categoryFilter == ContentFilter.VOICE) {
            setCategoryFilter(ContentFilter.ALL)
        }
    }


    /**
     * Choosing the current option does nothing. Only UPDATED_DESC gets the "latest modified"
     * label, and every other order shows "latest created".
     */
    @JvmName("applySortOption") fun setSortOption(option: SortOrder) {
        if (sortOption == option) return
        sortOption = option
        binding.tvSortOption.text = when (option) {
            SortOrder.UPDATED_DESC -> "最新修改"
            else -> "最新创建"
        }
        shouldReload = true
        // The refresh runs only when the view model holds a different order, so repeated calls do
        // not trigger a second reset load.
        if (viewModel.sortOrder != option) {
            viewModel.sortOrder = option
            viewModel.refreshNotes(resetList = true)
        }
    }



    /**
     * Exposes the lazily resolved service; the first call performs the lookup.
     */
    @JvmName("quickNoteApi") fun getQuickNoteApi() = quickNoteApi

    @JvmName("userSession") fun getUserSession(): AuthTokenStore = userSession

    /** 检查日历权限 */
    fun hasCalendarPermissions(): Boolean {
        // Both READ_CALENDAR and WRITE_CALENDAR must be granted. requireContext throws if the
        // fragment is detached.
        val context = requireContext()
        val hasReadPermission = ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.READ_CALENDAR
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        val hasWritePermission = ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.WRITE_CALENDAR
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        return hasReadPermission && hasWritePermission
    }

    fun trackNoteClick(note: Note) {
        // A null note type is reported as an empty string.
        val extraMap = mapOf("noteId" to note.id, "noteType" to (note.type?.name ?: ""))
        analyticsReporter.enqueueEvent(
            title = "点击知识库-笔记卡片",
            pageName = "KnowledgeBaseFragment",
            eventParams = extraMap, userId = getUserSession().getUserId())
        // 使用 NoteDetailNavigator 打开笔记详情
        NoteDetailNavigator.openNote(requireContext(), viewLifecycleOwner.lifecycleScope, getQuickNoteApi(), note, KnowledgeBaseCallback(this, 21))
    }

    /**
     * The event is enqueued even for a logged-out user, who then gets cleared data and no filter
     * change. Selecting the active filter again, or passing forceReset, resets to ALL. For
     * example, with TODAY active, tapping TODAY changes the filter to ALL and reloads. With ALL
     * active, tapping ALL changes nothing unless forceReset is true.
     */
    fun applyTimeFilter(selected: DateFilter, forceReset: Boolean) {
        analyticsReporter.enqueueEvent(
            title = "点击知识库-筛选",
            pageName = "KnowledgeBaseFragment",
            eventParams = mapOf("filterType" to "time", "filterValue" to selected.name), userId = getUserSession().getUserId())
        if (!getUserSession().isLoggedIn()) {
            viewModel.clearAll()
            return
        }
        var target = selected
        if (forceReset) {
            target = DateFilter.ALL
        } else if (timeFilter == selected) {
            target = DateFilter.ALL
        }
        if (timeFilter != target || forceReset) {
            timeFilter = target
            shouldReload = true
            viewModel.dateFilter = target
            // The view model's custom start and end dates are cleared on every applied change.
            if (target == DateFilter.CUSTOM) {
                viewModel.startDate = null
                viewModel.endDate = null
            } else {
                viewModel.startDate = null
                viewModel.endDate = null
            }
            viewModel.refreshNotes(resetList = true)
            updateTimeFilterSelection()
            updateSearchResultsVisibility()
        }
    }

    /**
     * DatePickerDialog counts months from zero, hence monthValue - 1; DateSetListener passes the
     * chosen date to onDateSelected.
     */
    fun showDatePicker(initial: LocalDate, onDateSelected: (LocalDate) -> Unit) {
        val picker = DatePickerDialog(
            requireContext(),
            DateSetListener(onDateSelected),
            initial.year,
            initial.monthValue - 1,
            initial.dayOfMonth
        )
        picker.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 使用 ViewBinding 替代 findViewById
        _binding = FragmentKnowledgeBaseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so dropping the binding releases the view hierarchy.
        _binding = null
    }

    /**
     * Tab visibility and the entry event come first. A logged-out user gets cleared data and an
     * early return, which leaves pendingReload and pendingCalendarTodo untouched for a later
     * resume. When both the preference flag and pendingReload are set, one resume asks for two
     * reset refreshes.
     */
    override fun onResume() {
        super.onResume()
        refreshTabVisibility()
        val isFirstEntry = !entryLogged
        if (isFirstEntry) {
            entryLogged = true
            analyticsReporter.enqueueEvent(
                title = "进入知识库",
                pageName = "KnowledgeBaseFragment",
                userId = getUserSession().getUserId())
        }
        // 1. 基础环境检查
        val context = requireContext()
        if (!getUserSession().isLoggedIn()) {
            viewModel.clearAll()
            return
        }

        // 2. SharedPreferences 刷新标记检查
        val refreshPrefs = context.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
        val shouldRefreshNotes = refreshPrefs.getBoolean("needs_refresh", false)

        if (shouldRefreshNotes) {
            shouldReload = true
            viewModel.refreshNotes(resetList = true)
            viewModel.loadFolders()
        }

        // 3. 处理页面栈交互后或子页面跳转后的待处理重置
        if (pendingReload) {
            pendingReload = false
            viewModel.loadFolders()
            shouldReload = true
            viewModel.refreshNotes(resetList = true)
        }

        val todo = pendingCalendarTodo
        if (todo != null) {
            if (hasCalendarPermissions()) {
                showReminderPicker(todo)
            } else {
                DialogHelper.showPermissionGuide(requireContext(), app.dialog.PermissionType.CALENDAR, null)
            }
            pendingCalendarTodo = null
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, not its view, so the view model survives view recreation. It
        // must be assigned before anything below, or onResume, reads viewModel.
        viewModel = ViewModelProvider(this)[KnowledgeBaseViewModel::class.java]

        binding.btnBack.setOnClickListener(KnowledgeBaseClickListener(this, 4))


            folderAdapter = FolderAdapter(KnowledgeBaseCallback(this, 7))

        val recyclerFolders = binding.rvFolders
        recyclerFolders.layoutManager =
            LinearLayoutManager(recyclerFolders.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerFolders.adapter = folderAdapter



        // The pinned and full note adapters share the same folder-assignment lambda, which opens
        // FolderSelectionDialog in the fragment's lifecycleScope.
        pinnedNotesAdapter = NoteAdapter(onItemClick = KnowledgeBaseCallback(this, 8), onDeleteClick = KnowledgeBaseCallback(this, 9), onRefreshDocumentStatus = KnowledgeBaseCallback(this, 10), onAssignFolderClick = { note -> lifecycleScope.launch { FolderSelectionDialog(this@KnowledgeBaseFragment, note).show() } })

        val recyclerPinnedNotes = binding.rvPinnedNotes
        val recyclerLayoutManager = LinearLayoutManager(recyclerPinnedNotes.context)
    recyclerPinnedNotes.layoutManager = recyclerLayoutManager
        recyclerPinnedNotes.adapter = pinnedNotesAdapter



        allNotesAdapter = NoteAdapter(onItemClick = KnowledgeBaseCallback(this, 12), onDeleteClick = KnowledgeBaseCallback(this, 0), onRefreshDocumentStatus = KnowledgeBaseCallback(this, 1), onAssignFolderClick = { note -> lifecycleScope.launch { FolderSelectionDialog(this@KnowledgeBaseFragment, note).show() } })

        val recyclerAllNotes = binding.rvAllNotes
        recyclerAllNotes.layoutManager = LinearLayoutManager(recyclerAllNotes.context)
        recyclerAllNotes.adapter = allNotesAdapter

        // Acts only on downward scrolls of a non-empty list. "Near bottom" means the last visible
        // position is within two items of the end: with 20 items, first visible 12 and 6 visible,
        // 18 >= 18 passes. It does nothing while loading or refreshing, when the current category
        // has no more pages, or when the user is logged out.
        recyclerAllNotes.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy <= 0) return

                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                if (totalItemCount == 0) return

                val isLoadingOrRefreshing =
                    viewModel.isLoadingMoreLive.value == true ||
                            viewModel.isRefreshingLive.value == true

                val isNearBottom = visibleItemCount + firstVisibleItemPosition >= totalItemCount - 2

                val canLoad = if (categoryFilter == ContentFilter.TODO) {
                    viewModel.hasMorePages
                } else {
                    viewModel.canLoadMore
                }

                if (isNearBottom && !isLoadingOrRefreshing && canLoad) {
                    if (!getUserSession().isLoggedIn()) {
                        return
                    }
                    viewModel.reloadTodoGroups()
                }
            }
        })



        todoGroupAdapter = TodoGroupAdapter(onGroupClick = KnowledgeBaseCallback(this, 3), onAddClick = KnowledgeBaseCallback(this, 4), onMoreClick = KnowledgeBaseCallback(this, 5), onTimeClick = KnowledgeBaseCallback(this, 6))

        val recyclerTodoGroups = binding.rvTodoGroups
        val todoLayoutManager = LinearLayoutManager(recyclerTodoGroups.context)
        recyclerTodoGroups.layoutManager = todoLayoutManager
        recyclerTodoGroups.adapter = todoGroupAdapter
        recyclerTodoGroups.visibility = View.GONE

        binding.tvSortOption.text = when (sortOption) {
            SortOrder.UPDATED_DESC -> "最新修改"
            else -> "最新创建"
        }

        // 下拉刷新
        binding.swipeRefresh.setOnRefreshListener(a_2(this, 8))

        // 时间筛选按钮
        binding.tvFilterAll.setOnClickListener(KnowledgeBaseClickListener(this, 9))
        // Each time-filter button has its own listener, and updateTimeFilterSelection then marks
        // the one matching timeFilter.
        binding.tvFilterToday.setOnClickListener(KnowledgeBaseClickListener(this, 10))
        binding.tvFilterWeek.setOnClickListener(KnowledgeBaseClickListener(this, 11))
        binding.tvFilterMonth.setOnClickListener(KnowledgeBaseClickListener(this, 12))
        binding.tvFilterMore.setOnClickListener(KnowledgeBaseClickListener(this, 13))
        updateTimeFilterSelection()

        // 内容类型标签
        binding.tabCategoryAll.setOnClickListener(KnowledgeBaseClickListener(this, 5))
        // The tab listeners come before updateCategoryTabs, which colours the tab for the current
        // categoryFilter.
        binding.tabCategoryTodo.setOnClickListener(KnowledgeBaseClickListener(this, 6))
        binding.tabCategoryVoice.setOnClickListener(KnowledgeBaseClickListener(this, 7))
        binding.tabCategoryDocument.setOnClickListener(KnowledgeBaseClickListener(this, 8))
        updateCategoryTabs()

        // 置顶笔记区域可见性（仅在全部且无筛选时展示）
        updateSearchResultsVisibility()

        // 加载更多
        binding.tvLoadMore.setOnClickListener(KnowledgeBaseClickListener(this, 0))

        // 搜索
        binding.etSearch.addTextChangedListener(app.feedback.callbacks.InputTextWatcher(this, 1))

        // 管理文件夹入口
        binding.tvManageFolders.setOnClickListener(KnowledgeBaseClickListener(this, 1))
        // 文件夹区域“更多”入口
        val moreManage = binding.root.findViewById<MaterialCardView>(R.id.card_manage_folders)
        moreManage?.setOnClickListener(KnowledgeBaseClickListener(this, 2))
        // 排序方式
        binding.tvSortOption.setOnClickListener(KnowledgeBaseClickListener(this, 3))

        // 观察数据变化
        viewModel.foldersLive.observe(viewLifecycleOwner, ObserverFunctionWrapper(11, KnowledgeBaseCallback(this, 13)))
        // Every observer is bound to viewLifecycleOwner, so callbacks stop at onDestroyView and
        // never touch the binding after it is nulled.
        viewModel.filteredNotesLive.observe(viewLifecycleOwner, ObserverFunctionWrapper(11, KnowledgeBaseCallback(this, 14)))
        viewModel.notesLive.observe(viewLifecycleOwner, ObserverFunctionWrapper(11, AllNotesListCallback(this)))
        viewModel.todoGroupsLive.observe(viewLifecycleOwner, ObserverFunctionWrapper(11, KnowledgeBaseCallback(this, 15)))
        viewModel.todoCountLive.observe(viewLifecycleOwner, ObserverFunctionWrapper(11, KnowledgeBaseCallback(this, 16)))
        viewModel.isRefreshingLive.observe(viewLifecycleOwner, ObserverFunctionWrapper(11, KnowledgeBaseCallback(this, 17)))
        viewModel.isLoadingMoreLive.observe(viewLifecycleOwner, ObserverFunctionWrapper(11, KnowledgeBaseCallback(this, 18)))
        viewModel.errorMessageLive.observe(viewLifecycleOwner, ObserverFunctionWrapper(11, KnowledgeBaseCallback(this, 19)))
        viewModel.pendingActionLive.observe(viewLifecycleOwner, ObserverFunctionWrapper(11, KnowledgeBaseCallback(this, 20)))

        // 初始状态
        refreshTabVisibility()

        // 初始化视图状态：应用传入的默认类型参数
        val defaultTypeArg = arguments?.getString("arg_default_type")?.lowercase()
        // The argument is lowercased, so matching ignores case. "document" gives DOCUMENT only
        // when document analysis is enabled; any other value, or a missing argument, gives ALL.
        val initialFilter = when (defaultTypeArg) {
            "document" -> {
                if (featureGate.isDocumentAnalysisEnabled()) {
                    ContentFilter.DOCUMENT
                } else {
                    ContentFilter.ALL
                }
            }
            // "todo" 和 "voice" 也采用 ALL
            else -> ContentFilter.ALL
        }

        categoryFilter = initialFilter
        updateCategoryTabs()
        // forceReload is false here; the actual load happens below and only for a logged-in user.
        viewModel.setFilter(initialFilter, forceReload = false)
        updateSearchResultsVisibility()

        // 检查用户登录状态
        if (!getUserSession().isLoggedIn()) {
            // 未登录：不调用任何获取数据接口，清空所有数据
            viewModel.clearAll()
        } else {
            // 已登录：正常加载数据
            viewModel.loadFolders()
            viewModel.refreshNotes(resetList = true)
        }
    }

    /**
     * Setting pendingReload before leaving makes the next onResume reload folders and notes,
     * picking up changes made in folder management.
     */
    fun openFolderManagement() {
        pendingReload = true
        val intent = Intent(requireContext(), FolderManagementActivity::class.java)
        startActivity(intent)
    }

    @JvmName("applyCategoryFilter") fun setCategoryFilter(filter: ContentFilter) {
        if (filter == categoryFilter) return

        if (!getUserSession().isLoggedIn()) {
            categoryFilter = filter
            updateCategoryTabs()
            viewModel.clearAll()
            updateSearchResultsVisibility()
            if (filter == ContentFilter.TODO) {
                binding.rvAllNotes.visibility = View.GONE
            } else {
                binding.rvTodoGroups.visibility = View.GONE
            }
            return
        }

        categoryFilter = filter
        updateCategoryTabs()
        shouldReload = true

        if (pendingFullLoad && filter != ContentFilter.TODO) {
            pendingFullLoad = false
            viewModel.setFilter(filter, forceReload = true)
        } else {
            viewModel.setFilter(filter, forceReload = true)
        }
        updateSearchResultsVisibility()

        // 隐藏非当前类型的列表
        if (filter == ContentFilter.TODO) {
            binding.rvAllNotes.visibility = View.GONE
        } else {
            binding.rvTodoGroups.visibility = View.GONE
        }
    }


    fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    fun showReminderPicker(todo: TodoEntity) {
        DialogHelper.showTodoAlarmDialog(requireContext(), todo.reminderTime ?: todo.dueDate, todo.reminderTime ?: todo.dueDate, todo.alarmId != null,
            TodoEditCallback(this, todo, 0)
        )
    }

    /**
     * Example: while refreshing, the empty view stays hidden even with no data; after the refresh,
     * an empty list for the current category shows it.
     */
    fun updateEmptyHint() {
        // 如果正在刷新，则不显示"无数据"，避免与 Loading 状态冲突
        val isRefreshing = viewModel.isRefreshingLive.value == true
        val hasData = if (categoryFilter == ContentFilter.TODO) {
            !viewModel.todoGroupsLive.value.isNullOrEmpty()
        } else {
            // 直接使用 viewModel.notesLive.value 判断是否有数据
            !viewModel.notesLive.value.isNullOrEmpty()
        }
        binding.emptyState.visibility =
            if (!isRefreshing && !hasData) View.VISIBLE
            else View.GONE
    }

    fun updateCategoryTabs() {
        // requireContext throws when the fragment is detached, hence the isAdded guard.
        if (!isAdded) return
        val primary = ContextCompat.getColor(requireContext(), R.color.primary_blue)
        val inactive = ContextCompat.getColor(requireContext(), R.color.text_secondary)

        val tabs = listOf(
            binding.tabCategoryAll to ContentFilter.ALL,
            binding.tabCategoryTodo to ContentFilter.TODO,
            binding.tabCategoryVoice to ContentFilter.VOICE,
            binding.tabCategoryDocument to ContentFilter.DOCUMENT
        )
        // The tab whose filter equals categoryFilter is drawn in primary blue and bold; the others
        // use the secondary text colour and the normal typeface.
        tabs.forEach { (view, filter) ->
            val selected = filter == categoryFilter
            view.setTextColor(if (selected) primary else inactive)
            view.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    /**
     * The pinned section shows only with category ALL, time ALL, blank search text in both the
     * field and searchQuery, and a non-empty filteredNotesLive; a null value counts as empty.
     */
    fun updateSearchResultsVisibility() {
        val shouldShowSearchResults =
            categoryFilter == ContentFilter.ALL &&
                    timeFilter == DateFilter.ALL &&
                    binding.etSearch.text.isNullOrBlank() &&
                    searchQuery.isNullOrBlank()
        val results = viewModel.filteredNotesLive.value.orEmpty()
        binding.pinnedNotesSection.visibility =
            if (shouldShowSearchResults && results.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The button whose DateFilter equals timeFilter is selected and the other four are cleared.
     */
    fun updateTimeFilterSelection() {
        binding.tvFilterAll.isSelected = (timeFilter == DateFilter.ALL)
        binding.tvFilterToday.isSelected = (timeFilter == DateFilter.TODAY)
        binding.tvFilterWeek.isSelected = (timeFilter == DateFilter.LAST_7_DAYS)
        binding.tvFilterMonth.isSelected = (timeFilter == DateFilter.THIS_MONTH)
        binding.tvFilterMore.isSelected = (timeFilter == DateFilter.CUSTOM)
    }
}
