package com.solvenia.vv.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig
import com.solvenia.vv.R
import com.solvenia.vv.data.api.ApiErrorInterceptor
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import a4.TodoGroupItem
import app.tasks.MainActivityCallbacks
import app.tasks.MainClickListener
import app.tasks.ActionLambda
import app.tasks.ActionRunnable
import app.tasks.ArchiveAbnormalQuotaTask
import app.tasks.quotaRefreshFinalizeTask
import app.tasks.quotaRefreshSimpleTask
import app.tasks.LoginQuotaRefreshTask
import app.tasks.QuotaRefreshTask
import app.tasks.RefreshUserQuotaTask
import app.tasks.StartupFlow
import com.solvenia.vv.data.repository.VoiceQuota
import com.solvenia.vv.databinding.ActivityMainBinding
import com.solvenia.vv.databinding.DialogAbnormalRecoveryBinding
import com.solvenia.vv.databinding.DialogInitProgressBinding
import com.solvenia.vv.service.EventReportService
import com.solvenia.vv.service.ServiceInitializer
import com.solvenia.vv.ui.adapters.NoteAdapter
import com.solvenia.vv.ui.adapters.TodoGroupAdapter
import com.solvenia.vv.ui.knowledge.KnowledgeBaseActivity
import com.solvenia.vv.ui.personal.PersonalCenterFragment
import com.solvenia.vv.ui.viewmodel.PersonalCenterViewModel
import app.voice.AvatarManager
import com.solvenia.vv.ui.viewmodel.MainViewModel
import app.config.ConfigManager
import app.note.nav.NoteDetailNavigator
import app.dialog.PermissionType
import app.viewmodel.tasks.NoteFilter
import app.viewmodel.tasks.SortMode
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.voice.AuthTokenStore
import app.voice.DialogHelper
import app.tasks.TodoLambda
import app.voice.LimitsConfigManager
import app.voice.QuotaManager
import app.voice.TranscriptionManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.java.KoinJavaComponent

/**
 * As a KoinComponent, the class can use by inject(), so each injected field is resolved from Koin
 * lazily on first access.
 */
class MainActivity : AppCompatActivity(), KoinComponent {

    lateinit var binding: ActivityMainBinding
    lateinit var viewModel: MainViewModel
    /**
     * initializeUi sets this to true and the next onResume consumes it, so the first resume after
     * the UI is built always reloads notes and summary, whatever the other flags say.
     */
    private var shouldRefreshOnResume = false
    lateinit var noteAdapter: NoteAdapter
    lateinit var todoGroupAdapter: TodoGroupAdapter
    lateinit var transcriptionManager: TranscriptionManager
    lateinit var quotaManager: QuotaManager
    /**
     * Lets the recovery logic in clearQuotaFlags run at most once, until verifyNetworkAndQuota
     * sets this back to false.
     */
    private var abnormalDialogShown = false
    /**
     * The non-cancelable sync dialog from showInitProgressDialog, kept so
     * dismissInitProgressDialog and onPause can close it; null when no such dialog is showing.
     */
    private var initProgressDialog: AlertDialog? = null
    lateinit var api: QuickNoteApiService
    val authManager: AuthTokenStore by inject()
    val connectivityHub: ConfigManager by inject()
    /**
     * Stored so onDestroy can remove this exact lambda from connectivityHub.listeners; a new
     * lambda instance would not be equal to it and would not be removed.
     */
    private var connectivityListener: ((Boolean) -> Unit)? = null
    var pendingTodo: TodoEntity? = null
    /**
     * The folder list from the last successful loadFolders call; it stays empty when the fetch
     * fails.
     */
    var folders: List<com.solvenia.vv.data.model.Folder> = emptyList()
    /**
     * Counts setLoadingVisible(true) calls not yet matched by a false call; it never goes below
     * zero.
     */
    private var loadingCount = 0
    val eventTracker: EventReportService by inject()

    companion object {
        const val DEFAULT_VALUE = 0

        // Removes the background of a view and, for a ViewGroup, of every descendant, depth first.
        // Setting the transparent resource and then null leaves each view with no background
        // drawable.
        @JvmStatic
        fun clearBackgrounds(view: View) {
            view.setBackgroundResource(android.R.color.transparent)
            view.background = null
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) clearBackgrounds(view.getChildAt(i))
            }
        }
    }

    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
        pendingTodo?.let { if (isGranted) submitTodoList(emptyList()) } ?: MainActivityCallbacks(this, 0).onActivityResult(isGranted)
    }

    init {
        // Result callbacks must be registered before the activity is created
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { MainActivityCallbacks(this, 1).onActivityResult(it) }
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { MainActivityCallbacks(this, 2).onActivityResult(it) }
    }

    /**
     * Every result of an activity started through this launcher goes to MainActivityCallbacks with
     * index 3, the same index the bottom navigation listener uses.
     */
    val startActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult -> MainActivityCallbacks(this, 3).onActivityResult(result) }
    var todoSortActive = false
    /**
     * Set at the start of initializeUi. After that, both initializeUi and continueStartup return
     * at once.
     */
    var created = false
    /**
     * True only while this class sets bottomNavigation.selectedItemId itself; every such block
     * resets it to false in a finally clause.
     */
    var navigatingProgrammatically = false
    /**
     * The login state seen at initializeUi or at the last onResume. onResume compares it with the
     * current state to detect a fresh login.
     */
    private var lastLoggedIn = false
    var alertDialog: AlertDialog? = null
    /**
     * onDestroy removes the two observers below from this ViewModel's loadingState and
     * memberStatus, then nulls all three fields and resets observersRegistered.
     */
    internal var personalCenterViewModel: PersonalCenterViewModel? = null
    internal var personalCenterLoadingObserver: Observer<Any?>? = null
    internal var personalCenterStatusObserver: Observer<Any?>? = null
    var observersRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the window and any views created during
        // that call use it.
        setTheme(R.style.Theme_QuickNote)
        super.onCreate(savedInstanceState)
        val consent = getSharedPreferences("privacy_consent_prefs", MODE_PRIVATE)
            .getBoolean("has_consent", false)
        // Without stored consent, the activity shows a one-line placeholder layout and posts
        // ActionRunnable with index 0 to the decor view, to run later on the main thread.
        // continueStartup is not called from this path.
        if (!consent) {
            setContentView(android.R.layout.simple_list_item_1)
            window.decorView.post(ActionRunnable(this, 0))
            return
        }
        continueStartup(savedInstanceState)
    }

    fun continueStartup(savedInstanceState: Bundle?) {
        if (created) return
        // Any exception from ServiceInitializer is swallowed, so startup continues with
        // StartupFlow either way.
        try {
            ServiceInitializer.initialize(applicationContext)
        } catch (e: Exception) {
        }
        StartupFlow(this, savedInstanceState).run()
    }

    fun initializeUi(savedInstanceState: Bundle?) {
        if (created) return
        // created is marked before anything is inflated, so a repeated or re-entrant call returns
        // instead of building a second binding and registering listeners twice.
        created = true
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val applicationContext = applicationContext
        // The static flag com.bumptech.glide.e_2.b_3 limits BDConvert setup to one success per
        // process. It is set to true only after BDConvert.init returns and to false if init
        // throws, so a later call tries again. A failure in setEnableLog alone is caught inside
        // and does not stop init.
        if (!com.bumptech.glide.e_2.b_3) {
            try {
                val convertConfig = BDConvertConfig()
                try { convertConfig.setEnableLog(false) } catch (e: Exception) { e.message }
                BDConvert.init(applicationContext, convertConfig, this)
                com.bumptech.glide.e_2.b_3 = true
            } catch (e: Exception) {
                Log.e("TTAttributionManager", "归因SDK初始化异常: ${e.message}", e)
                com.bumptech.glide.e_2.b_3 = false
            }
        }
        shouldRefreshOnResume = true
        // Gives onResume a baseline, so a login that happens while the screen is away counts as a
        // transition.
        lastLoggedIn = authManager.isLoggedIn()
        transcriptionManager = TranscriptionManager.getInstance(this)
        quotaManager = QuotaManager(this)
        api = KoinJavaComponent.get(QuickNoteApiService::class.java)
        // loadFolders runs on the IO dispatcher and assigns the folders field from there.
        lifecycleScope.launch(Dispatchers.IO) { loadFolders() }
        authManager.isLoggedIn()
        val quotaPrefs = getSharedPreferences("quota_manager_v2", MODE_PRIVATE)
        val abnormalVoiceUsed = quotaPrefs.getLong("abnormal_voice_used", 0L)
        val abnormalDocumentUsed = quotaPrefs.getInt("abnormal_document_used", 0)
        // With no recorded abnormal voice or document usage, the sync dialog is skipped. Otherwise
        // a non-cancelable progress dialog covers the quota sync, which then always dismisses it
        // and offers the recovery dialog, even if the sync throws.
        if (abnormalVoiceUsed <= 0L && abnormalDocumentUsed <= 0) {
            clearQuotaFlags()
        } else {
            showInitProgressDialog()
            lifecycleScope.launch { quotaRefreshFinalizeTask(this@MainActivity) }
        }
        // This is a static callback, cleared again in onPause. The quota sync calls it on its IO thread.
        QuotaManager.resetListener = { runOnUiThread { updateNavigationMenu() } }
        // On a device login conflict, should_clear_main_viewmodel is written before finish().
        // onResume later reads that flag, resets every MainViewModel LiveData and removes it.
        ApiErrorInterceptor.setDeviceLoginConflictCallback {
            runOnUiThread {
                getSharedPreferences("logout_flags", MODE_PRIVATE).edit()
                    .putBoolean("should_clear_main_viewmodel", true).apply()
                finish()
            }
        }
        val androidViewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        // Uses the activity-scoped AndroidViewModelFactory, so the same MainViewModel survives
        // configuration changes.
        viewModel = ViewModelProvider(this, androidViewModelFactory).get(MainViewModel::class.java)
        // The NoteAdapter callbacks are positional, in this order: open note actions, reload,
        // delete, refresh status, and open the folder dialog.
        noteAdapter = NoteAdapter(
            { note -> showNoteActions(note) },
            { viewModel.loadNotes(true) },
            { note ->
                lifecycleScope.launch {
                    // The note is deleted only when fetchNoteFolderIds returns an empty set, so a
                    // note listed in any folder is kept.
                    if (fetchNoteFolderIds(note.id).isEmpty()) viewModel.deleteNote(note)
                }
            },
            { note ->
                lifecycleScope.launch {
                    // Document notes refresh by invoking DocumentRefreshLambda directly; every
                    // other note type refreshes through RecordingStatusRefresher.
                    if (note.type == NoteType.DOCUMENT) app.tasks.DocumentRefreshLambda(note, this@MainActivity)()
                    else app.tasks.RecordingStatusRefresher(note, this@MainActivity).run()
                }
            },
            { note -> lifecycleScope.launch { app.tasks.folderDialogCoroutine(note, this@MainActivity) } }
        )
        // View more opens the knowledge base on the current filter, or on ALL when the filter has
        // no value yet.
        noteAdapter.onViewMoreClick = { openKnowledgeBase(viewModel.currentFilter.value ?: NoteFilter.ALL) }
        todoGroupAdapter = TodoGroupAdapter(
            onAddClick = { todo -> ensureCalendarPermission(todo) },
            onMoreClick = { todo -> DialogHelper.showTodoEditDialog(this, todo.content, todo.dueDate, TodoLambda(todo, this)) { ensureCalendarPermission(todo) } },
            onTimeClick = { todo -> DialogHelper.showDeleteConfirmDialog(this) { ActionLambda(todo, this, 0)() } }
            // The note actions below take a Note, which TodoGroupAdapter's callbacks don't give:
            // { note -> lifecycleScope.launch { if (fetchNoteFolderIds(note.uuid).isEmpty()) viewModel.deleteNote(note) } },
            // { note -> showNoteActions(note) },
        )
        binding.rvNotes.also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = noteAdapter
            // With clipToPadding and clipChildren turned off, items can draw into the list padding
            // and outside their own bounds.
            it.clipToPadding = false
            it.clipChildren = false
        }
        binding.bottomNavigation.setOnNavigationItemSelectedListener(MainActivityCallbacks(this, 3))
        // Posted so the menu update runs after the navigation view has been attached and laid out.
        binding.bottomNavigation.post { updateNavigationMenu() }
        // The voice card opens with no network or quota check, unlike the other three cards.
        binding.ivHomeCardVoice.setOnClickListener(MainClickListener(this, 1))
        binding.ivHomeCardFileToText.setOnClickListener {
            // checkVoiceQuota suspends, so this card runs its checks in lifecycleScope.
            // verifyNetworkAndQuota runs first, and when it fails the quota check is skipped.
            lifecycleScope.launch {
                if (verifyNetworkAndQuota() && checkVoiceQuota()) MainClickListener(this@MainActivity, 5).onClick(it)
            }
        }
        binding.ivHomeCardTts.setOnClickListener { if (verifyNetworkAndQuota()) MainClickListener(this, 6).onClick(it) }
        binding.ivHomeCardVideoExtract.setOnClickListener { if (verifyNetworkAndQuota()) MainClickListener(this, 7).onClick(it) }
        binding.ivUserAvatar.setOnClickListener { showProfileContent() }
        binding.tvViewAll.setOnClickListener {
            todoSortActive = true
            updateNavigationMenu()
            highlightSortTab(binding.tabTodo)
            viewModel.setFilter(NoteFilter.TODO)
            scrollNotesToTop()
        }
        // The All tab scrolls to position 0 at once, before the filter change, and then again
        // through scrollNotesToTop.
        binding.tabAll.setOnClickListener { binding.rvNotes.scrollToPosition(0); highlightSortTab(binding.tabAll); viewModel.setFilter(NoteFilter.ALL); scrollNotesToTop() }
        binding.tabTodo.setOnClickListener {
            todoSortActive = true
            updateNavigationMenu()
            highlightSortTab(binding.tabTodo)
            viewModel.setFilter(NoteFilter.TODO)
            scrollNotesToTop()
        }
        binding.tabVoice.setOnClickListener { todoSortActive = false; updateNavigationMenu(); highlightSortTab(binding.tabVoice); viewModel.setFilter(NoteFilter.VOICE) }
        binding.tabDocument.setOnClickListener {
            // Only the filter changes here; the currentFilter observer below updates the tab
            // highlight.
            viewModel.setFilter(NoteFilter.DOCUMENT)
        }
        binding.fabAddTodo.setOnClickListener { openKnowledgeBase(NoteFilter.ALL) }
        binding.tvSortUrgent.setOnClickListener { viewModel.mutableSortMode.value = SortMode.URGENT; viewModel.loadTodos(false) }
        binding.tvSortRecent.setOnClickListener { viewModel.mutableSortMode.value = SortMode.RECENT; viewModel.loadTodos(false) }
        val listener: (Boolean) -> Unit = { updateNavigationMenu() }
        connectivityListener = listener
        // updateNavigationMenu ignores the Boolean, so any connectivityHub notification
        // re-evaluates document mode and the tabs.
        connectivityHub.listeners.add(listener)
        updateNavigationMenu()
        // The list is copied into an ArrayList because updateNoteList takes an ArrayList.
        viewModel.notes.observe(this) { notes -> updateNoteList(ArrayList(notes)) }
        viewModel.noteCounts.observe(this) { }
        viewModel.isLoadingMore.observe(this) { }
        viewModel.searchKeyword.observe(this) { }
        // A null error clears the message text.
        viewModel.error.observe(this) { error -> binding.tvErrorMessage.text = error?.toString() ?: "" }
        binding.btnRetry.setOnClickListener { binding.rvNotes.scrollToPosition(0); MainClickListener(this, 0).onClick(it) }
        // Each isRefreshing value adds or removes one from loadingCount, so the spinner hides only
        // after as many false values as true ones.
        viewModel.isRefreshing.observe(this) { refreshing -> setLoadingVisible(refreshing == true) }
        viewModel.todoCount.observe(this) { }
        viewModel.todoGroups.observe(this) { groups -> if (viewModel.currentFilter.value == NoteFilter.TODO) updateTodoList(groups) } // the notes list keeps the other filters
        // The highlight follows the filter whatever set it, including the resets done by
        // updateNavigationMenu and onResume.
        viewModel.currentFilter.observe(this) { filter ->
            highlightSortTab(when (filter) {
                NoteFilter.TODO -> binding.tabTodo
                NoteFilter.VOICE -> binding.tabVoice
                NoteFilter.DOCUMENT -> binding.tabDocument
                else -> binding.tabAll
            })
        }
        viewModel.sortMode.observe(this) { mode ->
            binding.tvSortUrgent.isSelected = mode == SortMode.URGENT
            binding.tvSortRecent.isSelected = mode == SortMode.RECENT
        }
        // Setting selectedItemId can trigger the navigation listener, so the flag covers the whole
        // block and finally clears it.
        navigatingProgrammatically = true
        try {
            if (savedInstanceState == null) {
                binding.fragmentContainer.visibility = View.GONE
                binding.recentContentContainer.visibility = View.VISIBLE
                binding.bottomNavigation.selectedItemId = R.id.nav_home
            } else {
                // On recreation, FragmentManager has already restored the container's fragment, so
                // finding a PersonalCenterFragment there means the profile tab was showing.
                val hasPersonalCenterFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) is PersonalCenterFragment
                if (hasPersonalCenterFragment) {
                    binding.recentContentContainer.visibility = View.GONE
                    binding.fragmentContainer.visibility = View.VISIBLE
                    binding.bottomNavigation.selectedItemId = R.id.nav_profile
                } else {
                    binding.fragmentContainer.visibility = View.GONE
                    binding.recentContentContainer.visibility = View.VISIBLE
                    binding.bottomNavigation.selectedItemId = R.id.nav_home
                }
            }
        } finally { navigatingProgrammatically = false }
        if (!authManager.isLoggedIn()) {
            val privacy = getSharedPreferences("privacy_consent_prefs", MODE_PRIVATE)
            val consent = privacy.getBoolean("has_consent", false)
            // A logged-out user gets the avatar from AvatarManager with null when consent is
            // stored, and the default drawable otherwise.
            if (consent) AvatarManager.loadAvatar(this, null, binding.ivUserAvatar, false) else binding.ivUserAvatar.setImageResource(R.drawable.default_avatar)
        }
        DialogHelper.runStartupChecks(this, api)
        // Handles a payment link in the launch intent; onNewIntent handles links that arrive
        // later.
        handlePaymentResult(intent)
        val loggedIn = authManager.isLoggedIn()
        if (::viewModel.isInitialized && ::binding.isInitialized) {
            // Notes load only when the user was logged in at this point, and only after the root's
            // queued post runs.
            binding.root.post {
                if (loggedIn) viewModel.loadNotes(true)
            }
        }
    }

    suspend fun checkVoiceQuota(): Boolean {
        return try {
            // A missing voiceFileQuota is replaced by a VoiceQuota built from zeros before it is
            // compared with the threshold.
            val quotaInfo = quotaManager.getQuotaInfo()
            val quota = quotaInfo.voiceFileQuota ?: VoiceQuota(0L, 0L, 0L)
            val config = LimitsConfigManager.getInstance(this)
            val remaining = quota.remaining
            // Below the warning threshold, the quota confirmation decides; at or above it this
            // returns true.
            if (remaining < config.getVoiceFileWarningThreshold()) {
                withContext(Dispatchers.Main) {
                    awaitVoiceQuotaConfirmation()
                }
            } else true
        } catch (e: Exception) {
            // Any failure, including in the confirmation dialog, is logged, shows a network toast
            // on the main thread and returns false, so the card's action does not run.
            Log.e("MainActivity", "首页录音文件配额检查失败", e)
            withContext(Dispatchers.Main) { Toast.makeText(this@MainActivity, "请检查网络", Toast.LENGTH_SHORT).show() }
            false
        }
    }

    suspend fun fetchNoteFolderIds(noteId: String): Set<Long> {
        return try {
            // getNoteDetail runs on IO, and folderIds are turned into a set of Longs, so duplicate
            // ids collapse. A failed response, a null body, data or folderIds, and any exception
            // all give an empty set, the same result as a note in no folder.
            val response = withContext(Dispatchers.IO) { api.getNoteDetail(noteId) }
            if (response.isSuccessful) response.body()?.data?.folderIds?.map { it.toLong() }?.toSet() ?: emptySet() else emptySet()
        } catch (e: Exception) {
            emptySet()
        }
    }

    fun showNoteActions(note: Note) {
        // When the note screen calls back, notes are reloaded with loadNotes(true).
        NoteDetailNavigator.openNote(this, this.lifecycleScope, api, note) { viewModel.loadNotes(true) }
    }

    suspend fun awaitVoiceQuotaConfirmation(): Boolean {
        // minutes is voiceQuota.remaining divided by 60. At or above getVoiceWarningQuotaMinutes
        // the method returns true with no dialog.
        val minutes = quotaManager.getQuotaInfo().voiceQuota.remaining / 60
        if (minutes >= LimitsConfigManager.getInstance(this).getVoiceWarningQuotaMinutes()) {
            return true
        } else {
            val deferred = CompletableDeferred<Boolean>()
            // The first dialog callback completes the deferred with true, the third with false,
            // and the second hands the deferred to ActionLambda with index 1. Because complete has
            // no effect on an already completed deferred, the first outcome wins.
            val dialog = DialogHelper.showVoiceQuotaWarningDialog(this, minutes, false, { deferred.complete(true) }, { ActionLambda(this@MainActivity, deferred, 1)() }, { deferred.complete(false) }, 8)
            // Closing the dialog without a choice completes with false, so await never hangs on a
            // dismissed dialog.
            dialog.setOnDismissListener { if (!deferred.isCompleted) deferred.complete(false) }
            return deferred.await()
        }
    }

    fun ensureCalendarPermission(entity: TodoEntity) {
        pendingTodo = entity
        val onPermissionGranted = { pendingTodo?.let { scheduleTodoReminder(it); pendingTodo = null } }
        val onPermissionDenied = { pendingTodo = null }
        val readGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
        val writeGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
        // Both read and write calendar permissions must already be granted to schedule at once;
        // otherwise a rationale dialog is shown first.
        if (readGranted && writeGranted) {
            onPermissionGranted()
        } else {
            DialogHelper.showPermissionRationaleDialog(
                this,
                "为了确保您在使用时能够将待办事项添加到系统日历，\"小觅语记\"需要申请日历权限",
                {
                    // Request code 10001 matches the check in onRequestPermissionsResult, which
                    // looks only at the first result, READ_CALENDAR.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
                        10001
                    )
                },
                onPermissionDenied,
                {},
                {}
            )
        }
    }

    /**
     * Calls are reference counted. Two true calls make the count 2; one false leaves it at 1 with
     * the spinner still visible; a second false makes it 0 and hides the spinner. An extra false
     * stays at 0.
     */
    fun setLoadingVisible(visible: Boolean) {
        if (visible) {
            loadingCount++
            if (binding.progressLoading.visibility != View.VISIBLE) binding.progressLoading.visibility = View.VISIBLE
        } else {
            loadingCount = maxOf(loadingCount - 1, 0)
            if (loadingCount == 0) binding.progressLoading.visibility = View.GONE
        }
    }

    fun updateNoteList(list: ArrayList<Note>) {
        val hasDeferredEntry = viewModel.error.value != null
        val currentFilter = viewModel.currentFilter.value
        val showNoteHint = list.size == 5 && currentFilter != NoteFilter.TODO
        if (noteAdapter.showViewMore != showNoteHint) { noteAdapter.showViewMore = showNoteHint; noteAdapter.notifyDataSetChanged() }
        val isLoadingMore = viewModel.isLoadingMore.value ?: false
        val isRefreshing = todoSortActive && !isLoadingMore
        binding.rvNotes.post {
            if (binding.rvNotes.adapter !== noteAdapter) binding.rvNotes.adapter = noteAdapter
            noteAdapter.submitList(list) { if (isRefreshing) scrollNotesToTop() }
        }
        // While a page is being appended, only a non-empty list changes visibility. With an error
        // stored, the error layout replaces an empty list. Otherwise an empty list shows the empty
        // layout.
        if (isLoadingMore) {
            if (list.isNotEmpty()) { binding.rvNotes.visibility = View.VISIBLE; binding.emptyLayout.visibility = View.GONE; binding.errorLayout.visibility = View.GONE }
        } else if (hasDeferredEntry) {
            binding.emptyLayout.visibility = View.GONE
            if (list.isNotEmpty()) { binding.rvNotes.visibility = View.VISIBLE; binding.errorLayout.visibility = View.GONE }
            else { binding.rvNotes.visibility = View.GONE; binding.errorLayout.visibility = View.VISIBLE }
        } else {
            binding.emptyLayout.visibility = if (list.isNotEmpty()) View.GONE else View.VISIBLE
            binding.rvNotes.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    fun updateTodoList(list: List<TodoGroupItem>) {
        val hasDeferredEntry = viewModel.error.value != null
        if (hasDeferredEntry && list.isNotEmpty()) viewModel.mutableError.value = null
        val isLoadingMore = viewModel.isLoadingMore.value ?: false
        if (isLoadingMore) {
            if (list.isNotEmpty()) { binding.rvNotes.adapter = todoGroupAdapter; submitTodoList(list); binding.rvNotes.visibility = View.VISIBLE; binding.emptyLayout.visibility = View.GONE; binding.errorLayout.visibility = View.GONE }
            else submitTodoList(emptyList())
        } else if (hasDeferredEntry) {
            binding.emptyLayout.visibility = View.GONE
            if (list.isNotEmpty()) { binding.rvNotes.visibility = View.VISIBLE; binding.errorLayout.visibility = View.GONE; submitTodoList(list) }
            else { binding.rvNotes.visibility = View.GONE; binding.errorLayout.visibility = View.VISIBLE; submitTodoList(emptyList()) }
        } else {
            if (list.isNotEmpty()) { binding.rvNotes.adapter = todoGroupAdapter; submitTodoList(list); binding.emptyLayout.visibility = View.GONE; binding.rvNotes.visibility = View.VISIBLE }
            else { binding.emptyLayout.visibility = View.VISIBLE; binding.rvNotes.visibility = View.GONE; binding.errorLayout.visibility = View.GONE; submitTodoList(emptyList()) }
        }
    }

    fun scheduleTodoReminder(entity: TodoEntity) {
        val reminderTime = if (entity.alarmId != null) entity.reminderTime ?: entity.dueDate else null
        DialogHelper.showReminderPickerDialog(this, reminderTime, entity.reminderTime ?: entity.dueDate, entity.alarmId != null) { TodoLambda(this, entity)(it, true) }
    }

    fun showInitProgressDialog() {
        val dialogBinding = DialogInitProgressBinding.inflate(LayoutInflater.from(this))
        // Because it is not cancelable, back presses and outside taps do not close this dialog;
        // only dismissInitProgressDialog does.
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).setCancelable(false).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.white)
        dialog.show()
        initProgressDialog = dialog
    }

    fun submitTodoList(list: List<TodoGroupItem>) {
        // The scroll decision is captured before submitList and applied after the diff, on a post,
        // so it uses the state at submit time.
        val scrollToTop = todoSortActive && !(viewModel.isLoadingMore.value ?: false)
        todoGroupAdapter.submitList(list) { if (scrollToTop) binding.rvNotes.post { binding.rvNotes.scrollToPosition(0) } }
    }

    fun highlightSortTab(view: TextView) {
        val tabs = listOf(binding.tabAll, binding.tabTodo, binding.tabVoice, binding.tabDocument)
        // All four tabs are reset to transparent, secondary-colored normal text, and then the
        // given view is made primary blue and bold. The given view does not have to be one of the
        // four.
        for (tab in tabs) { tab.background = ColorDrawable(Color.TRANSPARENT); tab.setTextColor(getColor(R.color.text_secondary)); tab.typeface = Typeface.DEFAULT }
        view.background = ColorDrawable(Color.TRANSPARENT); view.setTextColor(getColor(R.color.primary_blue)); view.typeface = Typeface.DEFAULT_BOLD
    }

    fun showHomeContent() {
        binding.fragmentContainer.visibility = View.GONE
        binding.recentContentContainer.visibility = View.VISIBLE
        val existing = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // commitNowAllowingStateLoss removes the fragment synchronously and does not throw if the
        // state has already been saved, so the container is empty when this returns.
        existing?.let { supportFragmentManager.beginTransaction().remove(it).setTransition(FragmentTransaction.TRANSIT_NONE).commitNowAllowingStateLoss() }
        if (binding.bottomNavigation.selectedItemId != R.id.nav_home) {
            navigatingProgrammatically = true
            try { binding.bottomNavigation.selectedItemId = R.id.nav_home } finally { navigatingProgrammatically = false }
        }
    }

    fun showProfileContent() {
        binding.recentContentContainer.visibility = View.GONE
        binding.fragmentContainer.visibility = View.VISIBLE
        val existing = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // An existing PersonalCenterFragment is reused and only the navigation selection is
        // synced. Otherwise a new instance replaces whatever is in the container.
        if (existing is PersonalCenterFragment) {
            if (binding.bottomNavigation.selectedItemId != R.id.nav_profile) {
                navigatingProgrammatically = true
                try { binding.bottomNavigation.selectedItemId = R.id.nav_profile } finally { navigatingProgrammatically = false }
            }
            return
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, PersonalCenterFragment()).setTransition(FragmentTransaction.TRANSIT_NONE).commitNowAllowingStateLoss()
        if (binding.bottomNavigation.selectedItemId != R.id.nav_profile) {
            navigatingProgrammatically = true
            try { binding.bottomNavigation.selectedItemId = R.id.nav_profile } finally { navigatingProgrammatically = false }
        }
    }

    fun openKnowledgeBase(initialFilter: NoteFilter) {
        val resolvedFilter = if (initialFilter == NoteFilter.DOCUMENT && !connectivityHub.isDocumentAnalysisEnabled()) NoteFilter.ALL else initialFilter
        val key = when (resolvedFilter) {
            NoteFilter.TODO -> "todo"
            NoteFilter.VOICE -> "voice"
            NoteFilter.DOCUMENT -> "document"
            else -> "all"
        }
        startActivity(Intent(this, KnowledgeBaseActivity::class.java).putExtra("extra_default_filter", key))
    }

    fun scrollNotesToTop() {
        val recyclerView = binding.rvNotes
        // Nothing happens unless the layout manager is a LinearLayoutManager and the adapter has
        // at least one item. stopScroll cancels a fling so the offset jump is not overridden.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        if (itemCount <= 0) return
        recyclerView.stopScroll()
        layoutManager.scrollToPositionWithOffset(0, 0)
    }

    fun dismissInitProgressDialog() { initProgressDialog?.dismiss(); initProgressDialog = null }

    suspend fun loadFolders(): List<com.solvenia.vv.data.model.Folder> {
        return try {
            val response = withContext(Dispatchers.IO) { api.getFolders() }
            if (response.isSuccessful) {
                // On success, each response item is passed through g_2.p and the result replaces
                // folders. A failure or exception returns an empty list and leaves the previous
                // folders in place.
                folders = response.body()?.data?.map { com.bumptech.glide.g_2.p(it) } ?: emptyList()
                folders
            } else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun updateTodoSortState(hasNewEntry: Boolean) {
        if (!todoSortActive) return
        if (hasNewEntry) {
            binding.rvNotes.post { scrollNotesToTop() }
        } else { todoSortActive = false; return }
    }

    fun verifyNetworkAndQuota(): Boolean {
        val connected = try {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // The device counts as connected only when the active network has WiFi, cellular or
            // Ethernet transport. A null network, null capabilities or an exception all count as
            // offline.
            caps?.run { hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) } ?: false
        } catch (e: Exception) { Log.e("DeviceInfoUtil", "检查网络连接失败", e); false }
        if (!connected) { Toast.makeText(this, "请检查网络", Toast.LENGTH_LONG).show(); return false }
        // abnormalSyncDone is read under QuotaManager.syncLock, the same lock used when it is
        // written below.
        val abnormalSyncDone = synchronized(QuotaManager.syncLock) { QuotaManager.abnormalSyncDone }
        if (!abnormalSyncDone) {
            val abnormalVoiceUsed = getSharedPreferences("quota_manager_v2", MODE_PRIVATE).getLong("abnormal_voice_used", 0L)
            if (abnormalVoiceUsed > 0L) {
                showInitProgressDialog()
                // runBlocking makes the caller wait until quotaRefreshSimpleTask finishes, so the
                // dialog is closed and abnormal_sync_status is read only after the sync.
                runBlocking { quotaRefreshSimpleTask(this@MainActivity) }
                dismissInitProgressDialog()
                eventTracker.enqueueEvent("异常配额消耗同步", "MainActivity", mapOf("abnormalVoiceUsed" to abnormalVoiceUsed), authManager.getUserId())
                val syncStatus = getSharedPreferences("abnormal_sync_status", MODE_PRIVATE)
                val syncFailed = syncStatus.getBoolean("sync_failed", false)
                val failedNoteId = syncStatus.getString("note_id", null)
                // If the sync recorded a failure for a note, the status is cleared and notes
                // reload on the main thread. The action is refused by returning false.
                if (syncFailed && failedNoteId != null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        syncStatus.edit().putBoolean("sync_failed", false).remove("note_id").apply()
                        viewModel.loadNotes(true)
                    }
                    return false
                }
                // When a continue prompt is pending, abnormalDialogShown is reset so
                // clearQuotaFlags can show the recovery dialog again, and the action is refused.
                if (transcriptionManager.prefs.getBoolean("show_continue_dialog", false)) {
                    abnormalDialogShown = false
                    clearQuotaFlags()
                    return false
                }
            } else {
                // With no abnormal voice usage recorded, the sync is marked done, so later calls
                // skip this whole block.
                synchronized(QuotaManager.syncLock) { QuotaManager.abnormalSyncDone = true }
            }
        }
        return true
    }

    fun clearQuotaFlags() {
        // abnormalDialogShown is set even when the method returns early below, so nothing is shown
        // again until verifyNetworkAndQuota resets it.
        if (abnormalDialogShown) return
        abnormalDialogShown = true
        if (!transcriptionManager.prefs.getBoolean("show_continue_dialog", false)) return
        val syncStatus = getSharedPreferences("abnormal_sync_status", MODE_PRIVATE)
        val syncFailed = syncStatus.getBoolean("sync_failed", false)
        val failedNoteId = syncStatus.getString("note_id", null)
        // A recorded sync failure takes priority over the dialog: the status is cleared and notes
        // reload instead.
        if (syncFailed && failedNoteId != null) {
            CoroutineScope(Dispatchers.Main).launch {
                syncStatus.edit().putBoolean("sync_failed", false).remove("note_id").apply()
                viewModel.loadNotes(true)
            }
            return
        }
        val recoveryManager = TranscriptionManager.getInstance(this)
        val dialogBinding = DialogAbnormalRecoveryBinding.inflate(LayoutInflater.from(this))
        val btnCancel = dialogBinding.btnCancel
        val btnConfirm = dialogBinding.btnConfirm
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).setCancelable(false).create()
        // The recovery state is fetched on IO as soon as the dialog is built, so it is usually
        // ready before Confirm is tapped; Confirm waits for it either way.
        val recoveryState = lifecycleScope.async(Dispatchers.IO) { recoveryManager.getRecoveryState() }
        btnConfirm.setOnClickListener { dialog.dismiss(); lifecycleScope.launch { recoveryManager.resumeRecovery(recoveryState.await()) } }
        // Cancel closes the dialog and runs ArchiveAbnormalQuotaTask on IO with null.
        btnCancel.setOnClickListener { dialog.dismiss(); lifecycleScope.launch(Dispatchers.IO) { ArchiveAbnormalQuotaTask(this@MainActivity, null).run() } }
        dialog.show()
    }

    fun handlePaymentResult(intent: Intent?) {
        if (intent == null) return
        val uri = intent.data ?: return
        // The payment deep link needs both orderId and status, plus a logged-in user. The status
        // is told to the user; a success refreshes quota and membership. Then notes are reloaded.
        if (uri.scheme == "quicknote" && uri.host == "payment-result") {
            val orderId = uri.getQueryParameter("orderId")
            val status = uri.getQueryParameter("status")
            if (orderId != null && status != null && authManager.isLoggedIn()) {
                lifecycleScope.launch {
                    RefreshUserQuotaTask(this@MainActivity, status).run()
                    viewModel.loadNotes(true)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent for any code that reads it later.
        setIntent(intent)
        handlePaymentResult(intent)
    }

    override fun onPause() {
        super.onPause()
        // Clears the static quota listener so the sync cannot call into a paused screen; onResume
        // sets it again.
        QuotaManager.resetListener = null
        dismissInitProgressDialog()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request 10001 from ensureCalendarPermission is handled. An empty result, as when
        // the request is interrupted, counts as a denial and opens the calendar settings dialog.
        if (requestCode == 10001) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pendingTodo?.let { scheduleTodoReminder(it); pendingTodo = null }
            } else {
                pendingTodo = null
                DialogHelper.showPermissionSettingsDialog(this, PermissionType.CALENDAR, null)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Before consent and initializeUi, viewModel is not set, so resume does nothing.
        if (!::viewModel.isInitialized) return
        QuotaManager.resetListener = { runOnUiThread { updateNavigationMenu() } }
        updateNavigationMenu()
        // With no fragment in the container, the home content is shown, or only the navigation
        // selection is synced when home is already visible.
        val noFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) == null
        if (noFragment) {
            if (binding.recentContentContainer.visibility != View.VISIBLE) showHomeContent()
            else if (binding.bottomNavigation.selectedItemId != R.id.nav_home) {
                navigatingProgrammatically = true
                try { binding.bottomNavigation.selectedItemId = R.id.nav_home } finally { navigatingProgrammatically = false }
            }
        }
        val logoutFlags = getSharedPreferences("logout_flags", MODE_PRIVATE)
        // Every MainViewModel LiveData is reset to its empty default, then the flag is removed so
        // the reset happens once per logout.
        if (logoutFlags.getBoolean("should_clear_main_viewmodel", false)) {
            viewModel.mutableNotes.value = emptyList()
            viewModel.mutableRecentNotes.value = emptyList()
            viewModel.mutableTodoGroups.value = emptyList()
            viewModel.mutableTodoCount.value = 0
            viewModel.mutableNoteCounts.value = null
            viewModel.mutableIsLoadingMore.value = false
            viewModel.mutableCurrentFilter.value = NoteFilter.ALL
            viewModel.mutableSearchKeyword.value = ""
            viewModel.mutableError.value = null
            viewModel.mutableIsRefreshing.value = false
            viewModel.mutableSortMode.value = SortMode.URGENT
            logoutFlags.edit().remove("should_clear_main_viewmodel").apply()
        }
        getSharedPreferences("quota_refresh_flags", MODE_PRIVATE).also {
            if (it.getBoolean("quota_needs_refresh", false) && authManager.isLoggedIn()) {
                lifecycleScope.launch {
                    // The flag is cleared before QuotaRefreshTask runs, so a failing refresh is
                    // not retried on the next resume.
                    getSharedPreferences("quota_refresh_flags", MODE_PRIVATE).edit().putBoolean("quota_needs_refresh", false).apply()
                    QuotaRefreshTask(this@MainActivity).run()
                }
            }
        }
        val currentLoggedIn = authManager.isLoggedIn()
        val transitioningToLoggedIn = currentLoggedIn && !lastLoggedIn
        // The refresh after initializeUi is used up here. Otherwise a needs_refresh flag or a
        // fresh login triggers a reload. For example, with lastLoggedIn false, a logged-in user
        // and no needs_refresh, notes and summary reload and LoginQuotaRefreshTask also runs.
        var shouldRefresh = shouldRefreshOnResume
        if (shouldRefresh) { shouldRefreshOnResume = false }
        else {
            val refreshFlags = getSharedPreferences("refresh_flags", MODE_PRIVATE)
            val needsRefresh = refreshFlags.getBoolean("needs_refresh", false)
            shouldRefresh = needsRefresh || transitioningToLoggedIn
            if (!needsRefresh && transitioningToLoggedIn) lifecycleScope.launch { LoginQuotaRefreshTask(this@MainActivity).run() }
        }
        // The baseline is updated every resume, so a login counts as a transition only once.
        lastLoggedIn = currentLoggedIn
        val currentFilter = viewModel.currentFilter.value ?: NoteFilter.ALL
        if (shouldRefresh) {
            when (currentFilter) {
                NoteFilter.TODO -> { viewModel.loadNotes(true); viewModel.loadTodos(true); viewModel.loadSummary(true) }
                else -> { viewModel.loadNotes(true); viewModel.loadSummary(true) }
            }
        } else if (currentLoggedIn && currentFilter != NoteFilter.TODO) {
            val current = viewModel.notes.value
            if (current.isNullOrEmpty()) { viewModel.loadNotes(true); viewModel.loadSummary(true) }
        }
    }

    fun updateNavigationMenu() {
        // This can be called from listeners before the binding exists, so it returns until then.
        if (!::binding.isInitialized) return
        val isDocMode = connectivityHub.isDocumentAnalysisEnabled()
        binding.bottomNavigation.menu.findItem(R.id.nav_document)?.isVisible = isDocMode
        binding.tabDocument.visibility = if (isDocMode) View.VISIBLE else View.GONE
        // Turning off document analysis while DOCUMENT is selected moves the view to ALL.
        if (!isDocMode && viewModel.currentFilter.value == NoteFilter.DOCUMENT) { highlightSortTab(binding.tabAll); viewModel.setFilter(NoteFilter.ALL) }
        if (::binding.isInitialized) {
            binding.recentNoteTabs.visibility = View.GONE
            binding.tabTodo.visibility = View.GONE
            binding.tabAll.visibility = View.GONE
            binding.tabVoice.visibility = View.GONE
            binding.fabAddTodo.visibility = View.GONE
            binding.todoSortContainer.visibility = View.GONE
            val currentFilter = viewModel.currentFilter.value
            if (currentFilter == NoteFilter.TODO || currentFilter == NoteFilter.VOICE) {
                highlightSortTab(binding.tabAll)
                viewModel.setFilter(NoteFilter.ALL)
            }
        }
    }

    override fun onDestroy() {
        // The connectivity listener is removed before super.onDestroy, using the instance stored
        // at registration.
        connectivityListener?.let { connectivityHub.listeners.remove(it) }
        connectivityListener = null
        super.onDestroy()
        // The static device conflict callback set in initializeUi is cleared.
        ApiErrorInterceptor.clearDeviceLoginConflictCallback()
        personalCenterLoadingObserver?.let { observer -> personalCenterViewModel?.loadingState?.removeObserver(observer) }
        personalCenterStatusObserver?.let { observer -> personalCenterViewModel?.memberStatus?.removeObserver(observer) }
        personalCenterViewModel = null
        personalCenterLoadingObserver = null
        personalCenterStatusObserver = null
        observersRegistered = false
        // View cleanup only runs for parts that were set up, so a screen destroyed before consent
        // skips it, and any exception is only logged.
        try {
            if (::binding.isInitialized) {
                if (::noteAdapter.isInitialized) binding.rvNotes.adapter = null
                binding.bottomNavigation.setOnNavigationItemSelectedListener(null)
                binding.ivHomeCardVoice.setOnClickListener(null)
                binding.ivHomeCardFileToText.setOnClickListener(null)
                binding.ivHomeCardTts.setOnClickListener(null)
                binding.ivHomeCardVideoExtract.setOnClickListener(null)
                binding.ivUserAvatar.setOnClickListener(null)
                binding.tvViewAll.setOnClickListener(null)
                binding.tabAll.setOnClickListener(null)
                binding.tabTodo.setOnClickListener(null)
                binding.tabVoice.setOnClickListener(null)
                binding.tabDocument.setOnClickListener(null)
                binding.fabAddTodo.setOnClickListener(null)
                binding.root.clearAnimation()
            }
            if (::viewModel.isInitialized) {
                viewModel.notes.removeObservers(this)
                viewModel.noteCounts.removeObservers(this)
                viewModel.isLoadingMore.removeObservers(this)
            }
        } catch (e: Exception) { Log.e("MainActivity", "清理资源失败", e) }
    }

}
