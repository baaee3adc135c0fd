package com.solvenia.vv.ui.voice

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import app.document.analysis.CreatedAtTieBreaker
import app.document.analysis.TodoSectionComparator
import app.recording.ParticipantPalette
import app.summary.SummaryJsonParser
import app.voice.DialogHelper
import app.voice.Keyword
import app.voice.LimitsConfigManager
import app.voice.ParsedSummary

import com.bumptech.glide.e_2
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.databinding.FragmentRecordingDetailBinding
import com.solvenia.vv.databinding.ItemSectionDetailBinding
import com.solvenia.vv.databinding.ItemTodoDetailBinding

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * apiService is not used by the fragment's own code; RecordingDetailViewModelFactory reads it to
 * build the view model.
 */
class RecordingDetailFragment(val apiService: QuickNoteApiService) : Fragment() {

    /**
     * Holds the binding only between onCreateView and onDestroyView, where it is set back to null.
     */
    private var _binding: FragmentRecordingDetailBinding? = null
    /**
     * Throws through !! if it is read outside the view's lifetime, for example by a late callback.
     */
    internal val binding get() = _binding!!
    /**
     * The view model is created lazily through RecordingDetailViewModelFactory and is scoped to
     * this fragment.
     */
    internal val viewModel: RecordingDetailViewModel by viewModels { RecordingDetailViewModelFactory(this) }
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * At most one timeout is tracked. showTimeoutHint replaces it, and hideTimeoutHint, the
     * IN_PROGRESS branch and onDestroyView remove it from mainHandler.
     */
    internal var pendingTimeoutRunnable: Runnable? = null
    /**
     * A to-do waiting for calendar permission. It is set by the permission callbacks of the add
     * and edit dialogs, and onResume uses it and then clears it.
     */
    internal var pendingCalendarTodo: TodoEntity? = null

    /**
     * The flag applies to the whole activity window, so every path that ends loading must clear it
     * again or the screen stays on after leaving loading.
     */
    internal fun setKeepScreenOn(keepOn: Boolean) {
        // Does nothing while the fragment is not attached to an activity.
        val act = activity ?: return
        if (keepOn) {
            act.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            act.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Puts the screen into the loading state and arms the timeout. If nothing calls
     * hideTimeoutHint within 20_000 ms, the runnable calls it and the retry group appears.
     */
    internal fun showTimeoutHint() {
        setKeepScreenOn(true) // 加载时保持常亮
        binding.loadingGroup.visibility = View.VISIBLE
        binding.contentGroup.visibility = View.GONE
        binding.retryGroup.visibility = View.GONE
        binding.tvSummaryHint.visibility = View.GONE
        // 取消上一次定时
        pendingTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        // 20秒后仍无结果则显示重试
        pendingTimeoutRunnable = Runnable {
            // Runs on the main looper, so it can touch the binding directly. It needs the view to
            // still exist, which is why onDestroyView removes it.
            hideTimeoutHint()
        }.also { mainHandler.postDelayed(it, 20_000) }
    }

    /**
     * Both the timeout runnable and the result observer end here, so any end of loading first
     * shows the retry group. The result observer hides it again when there is content.
     */
    internal fun hideTimeoutHint() {
        setKeepScreenOn(false) // 恢复息屏
        binding.loadingGroup.visibility = View.GONE
        binding.contentGroup.visibility = View.GONE
        binding.retryGroup.visibility = View.VISIBLE
        binding.tvSummaryHint.visibility = View.GONE
        // Removing the callback here stops an already-armed timer from firing again after a result
        // has arrived.
        pendingTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        pendingTimeoutRunnable = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentRecordingDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The AI hint label is shown only when LimitsConfigManager reports the label as enabled
        // for the current channel.
        binding.tvAiHint.visibility = if (LimitsConfigManager.getInstance(requireContext()).isAigcLabelEnabledForChannel()) View.VISIBLE else View.GONE
        // Without a "noteId" argument the fragment observes nothing and loads nothing.
        val noteId = requireArguments().getString("noteId") ?: return
        // 状态监听
        viewModel.status.observe(viewLifecycleOwner) { status ->
            when (status) {
                // The retry group made visible here is hidden again at once by showTimeoutHint,
                // which shows the loading group and arms the timer instead.
                SummaryStatus.PENDING -> {
                    binding.contentGroup.visibility = View.GONE
                    binding.retryGroup.visibility = View.VISIBLE
                    binding.loadingGroup.visibility = View.GONE
                    showTimeoutHint()
                }
                // DONE only stops the timer and the keep-screen-on flag. Content is shown by the
                // result observer.
                SummaryStatus.DONE -> {
                    hideTimeoutHint()
                    // 结果已在 result 监听中处理
                }
                // The loading group stays visible, but no timer runs while the status is
                // IN_PROGRESS.
                SummaryStatus.IN_PROGRESS -> {
                    binding.contentGroup.visibility = View.GONE
                    binding.retryGroup.visibility = View.GONE
                    binding.loadingGroup.visibility = View.VISIBLE
                    // Removes only the posted callback. The field and the keep-screen-on flag are
                    // left as they were.
                    pendingTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
                }
            }
        }
        // A null result leaves the retry state. A non-null one swaps retry for content and binds
        // it; bindNote runs after the visibility changes.
        viewModel.result.observe(viewLifecycleOwner) { parsed ->
            if (parsed == null) {
                hideTimeoutHint()
            } else {
                hideTimeoutHint()
                binding.retryGroup.visibility = View.GONE
                binding.contentGroup.visibility = View.VISIBLE
                bindNote(parsed)
            }
        }
        // Each change signal reloads the to-dos once for this note.
        viewModel.todosChanged.observe(viewLifecycleOwner) { loadTodosForNote(noteId) }
        // 首次加载
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // launchWhenStarted holds the load until the view lifecycle reaches STARTED.
            viewModel.loadSummary(noteId)
        }
        // 按钮事件
        binding.btnRetry.setOnClickListener {
            // 重新构思、一键重试都调用viewModel
            viewModel.retry(noteId)
        }
        binding.btnAddTodo.setOnClickListener {
            // A draft with empty content and a due date of now. It only seeds the dialog, or
            // becomes pendingCalendarTodo when permission is needed. The saved to-do is a new
            // entity whose reminderTime equals the chosen dueDate.
            val todo = TodoEntity(noteId = noteId, content = "", dueDate = System.currentTimeMillis())
            DialogHelper.showTodoEditDialog(
                requireContext(),
                todo.content,
                todo.dueDate,
                { content: String, dueDate: Long? ->
                    viewModel.addTodo(TodoEntity(noteId = noteId, content = content, dueDate = dueDate, reminderTime = dueDate))
                },
                {
                    // 需要日历权限时记录当前待办，权限授予后在 onResume 中继续
                    pendingCalendarTodo = todo
                }
            )
        }
        // 关键决策编辑按钮
        binding.btnEditKeyDecisions.setOnClickListener {
            // The editor works on a mutable copy of the current decisions. Before any result
            // exists, only a toast is shown.
            val parsed = viewModel.result.value
            if (parsed != null) {
                showKeyDecisionsEditor(noteId, parsed.keyDecisions.toMutableList(), requireArguments().getString("title") ?: "")
            } else {
                android.widget.Toast.makeText(requireContext(), "请等待AI分析完成后再编辑", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Fills every summary card from parsed and hides each card whose data is blank or empty. Row
     * containers are emptied before rows are added, so calling it again (as the editor's dismiss
     * listener does) does not duplicate rows. It ends by reloading the to-dos.
     */
    internal fun bindNote(parsed: ParsedSummary) {
        // 原文摘要
        val brief = parsed.brief
        if (!brief.isNullOrBlank()) {
            binding.cardBrief.visibility = View.VISIBLE
            // Keywords for the brief are a flat list under the "brief" key. parseItemList gives
            // null when that list is absent, malformed or empty.
            val briefKeywords = parseItemList("brief", parsed.keywords)
            binding.tvBrief.text = SummaryJsonParser.buildHighlightedText(brief, briefKeywords)
        } else {
            binding.cardBrief.visibility = View.GONE
        }
        // 对话概览
        val overview = parsed.overview
        if (!overview.isNullOrBlank()) {
            binding.cardOverview.visibility = View.VISIBLE
            val overviewKeywords = parseItemList("overview", parsed.keywords)
            binding.tvOverview.text = SummaryJsonParser.buildHighlightedText(overview, overviewKeywords)
        } else {
            binding.cardOverview.visibility = View.GONE
        }
        // 章节摘要
        val sections = parsed.sections
        if (!sections.isNullOrEmpty()) {
            binding.cardSections.visibility = View.VISIBLE
            // Clears rows left by an earlier bind.
            binding.llSections.removeAllViews()
            sections.forEach { section ->
                val itemBinding = ItemSectionDetailBinding.inflate(LayoutInflater.from(requireContext()), null, false)
                itemBinding.tvSectionTitle.text = section.title
                itemBinding.tvSectionTime.text = section.startTime
                itemBinding.llSectionPoints.removeAllViews()
                section.points.forEach { point ->
                    val tv = android.widget.TextView(requireContext())
                    tv.text = "• $point"
                    tv.textSize = 14f
                    tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
                    val paddingDp = 4
                    // Converts 4 dp to pixels by screen density. At density 2.75 that is 11 px, so
                    // the left margin of 4 × 11 = 44 px is 16 dp.
                    val paddingPx = (paddingDp * resources.displayMetrics.density).toInt()
                    val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    lp.setMargins(paddingPx * 4, paddingPx, 0, paddingPx)
                    tv.layoutParams = lp
                    itemBinding.llSectionPoints.addView(tv)
                }
                binding.llSections.addView(itemBinding.root)
            }
        } else {
            binding.cardSections.visibility = View.GONE
        }
        // 核心要点
        val coreTextView = binding.tvCorePoints
        val corePoints = parsed.corePoints
        // Joins the core points into one SpannableString. StringBuilder.append keeps only the
        // characters of a spanned item, so each point's spans are copied with offsets moved by
        // where the point starts in sb. Example: point "A bc" with a span at 2..4 starts after "✓
        // " at 2, so the span becomes 4..6. The next point's prefix then starts at 2 + 4 + 1 = 7.
        val coreSpannable: SpannableString = if (corePoints.isEmpty()) {
            SpannableString("(无)")
        } else {
            val sb = StringBuilder()
            val allSpans = mutableListOf<Triple<CharacterStyle, Int, Int>>()
            var currentPos = 0
            val checkColor = android.graphics.Color.parseColor("#10B981")
            corePoints.forEachIndexed { index, point ->
                val pointWithTime = point.removePrefix("[用户关注] ").trim()
                val keywords = parsePointsForSection(parsed.keywords, "core_points", index)
                val spannablePoint = SummaryJsonParser.buildHighlightedText(pointWithTime, keywords)
                sb.append("✓ ")
                val prefixStart = currentPos
                // "✓ " is two characters, so the check-mark colour covers exactly the prefix.
                val prefixEnd = currentPos + 2
                allSpans.add(Triple(android.text.style.ForegroundColorSpan(checkColor), prefixStart, prefixEnd))
                currentPos = prefixEnd
                sb.append(spannablePoint)
                // Only ForegroundColorSpan and StyleSpan are rebuilt as new objects with the same
                // colour or style. Spans of any other type are dropped.
                spannablePoint.getSpans(0, spannablePoint.length, Object::class.java).forEach { span ->
                    val spanStart = spannablePoint.getSpanStart(span) + currentPos
                    val spanEnd = spannablePoint.getSpanEnd(span) + currentPos
                    val styledSpan = when (span) {
                        is android.text.style.ForegroundColorSpan -> android.text.style.ForegroundColorSpan(span.foregroundColor)
                        is android.text.style.StyleSpan -> android.text.style.StyleSpan(span.style)
                        else -> null
                    }
                    styledSpan?.let {
                        allSpans.add(Triple(it, spanStart, spanEnd))
                    }
                }
                // Advances past the point text. A newline is added only between items, so after
                // the loop currentPos equals sb's length and every stored range fits the final
                // string.
                currentPos += spannablePoint.length
                if (index < corePoints.size - 1) {
                    sb.append("\n")
                    currentPos += 1
                }
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at a span's edge from joining the span.
            val spannable = SpannableString(sb.toString())
            allSpans.forEach { (span, start, end) ->
                spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            spannable
        }
        coreTextView.text = coreSpannable
        // 关键决策
        val keyDecisions = parsed.keyDecisions
        if (keyDecisions.isNotEmpty()) {
            binding.cardKeyDecisions.visibility = View.VISIBLE
            val decisionsTextView = binding.tvKeyDecisions
            // Inside the isNotEmpty branch, keyDecisions always has items here, so the decisions
            // are built by the else path.
            val decisionsSpannable: SpannableString = if (keyDecisions.isEmpty()) {
                SpannableString("(无)")
            } else {
                // Uses the same offset-shifting scheme as the core points. Keywords come from
                // "key_decisions" by decision index.
                val spannableItems = keyDecisions.mapIndexed { idx, dec0 ->
                    val dec = dec0.replace("决定", "").trim()
                    val keywords = parsePointsForSection(parsed.keywords, "key_decisions", idx)
                    SummaryJsonParser.buildHighlightedText(dec, keywords)
                }
                val sb = StringBuilder()
                val allSpans = mutableListOf<Triple<CharacterStyle, Int, Int>>()
                var currentPos = 0
                val checkColor = android.graphics.Color.parseColor("#F59E0B")
                spannableItems.forEachIndexed { index, spannableItem ->
                    sb.append("✓ ")
                    val prefixStart = currentPos
                    val prefixEnd = currentPos + 2
                    allSpans.add(Triple(android.text.style.ForegroundColorSpan(checkColor), prefixStart, prefixEnd))
                    currentPos = prefixEnd
                    sb.append(spannableItem)
                    spannableItem.getSpans(0, spannableItem.length, Object::class.java).forEach { span ->
                        val spanStart = spannableItem.getSpanStart(span) + currentPos
                        val spanEnd = spannableItem.getSpanEnd(span) + currentPos
                        val styledSpan = when (span) {
                            is android.text.style.ForegroundColorSpan -> android.text.style.ForegroundColorSpan(span.foregroundColor)
                            is android.text.style.StyleSpan -> android.text.style.StyleSpan(span.style)
                            else -> null
                        }
                        styledSpan?.let {
                            allSpans.add(Triple(it, spanStart, spanEnd))
                        }
                    }
                    currentPos += spannableItem.length
                    if (index < spannableItems.size - 1) {
                        sb.append("\n")
                        currentPos += 1
                    }
                }
                val spannable = SpannableString(sb.toString())
                allSpans.forEach { (span, start, end) ->
                    spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                spannable
            }
            decisionsTextView.text = decisionsSpannable
        } else {
            binding.cardKeyDecisions.visibility = View.GONE
        }
        // 对话基本信息
        val basicInfo = parsed.basicInfo
        // 时间显示
        val startTime = basicInfo["start_time"]
        binding.tvStartTime.text = "开始时间: " + (startTime ?: "-")
        val endTime = basicInfo["end_time"]
        binding.tvEndTime.text = "结束时间: " + (endTime ?: "-")
        // Participants are one ", "-separated string. Blank parts are dropped, and a missing key
        // gives an empty list and "0人".
        val participants = (basicInfo["participants"] ?: "").split(", ").filter { it.isNotBlank() }
        binding.tvParticipantsCount.text = if (participants.isNotEmpty()) "参与人数: ${participants.size}人" else "参与人数: 0人"
        binding.llParticipants.removeAllViews()
        participants.forEachIndexed { idx, name ->
            // 按序号循环取调色板中的样式
            val paletteIndex = idx.coerceAtLeast(0) % ParticipantPalette.colors.size
            val color = ParticipantPalette.colors[paletteIndex]
            val tag = android.widget.TextView(requireContext())
            tag.text = name
            tag.textSize = 12f
            tag.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            // mutate() gives this tag its own drawable state, so the tint below does not change
            // other views sharing the tag_background drawable.
            tag.background = ContextCompat.getDrawable(requireContext(), R.drawable.tag_background)?.mutate()
            // 8 dp of horizontal padding and half that vertically. Every tag except the first also
            // gets a 4 dp start margin.
            val horizontalPadding = (8 * tag.resources.displayMetrics.density).toInt()
            tag.setPadding(horizontalPadding, horizontalPadding / 2, horizontalPadding, horizontalPadding / 2)
            val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (idx > 0) lp.setMarginStart((4 * tag.resources.displayMetrics.density).toInt())
            tag.layoutParams = lp
            // 设置灯光背景
            val colorInt = android.graphics.Color.parseColor(color)
            val alpha = 200 // 灯光透明度
            // Keeps the palette colour's RGB and sets alpha to 200 of 255, so the tag background
            // is slightly see-through.
            val bgColor = android.graphics.Color.argb(alpha, android.graphics.Color.red(colorInt), android.graphics.Color.green(colorInt), android.graphics.Color.blue(colorInt))
            (tag.background)?.setTint(bgColor)
            binding.llParticipants.addView(tag)
        }
        binding.tvSegmentCount.visibility = View.GONE // 不展示分段数量
        // todo 逻辑加载
        val noteId = requireArguments().getString("noteId") ?: return
        loadTodosForNote(noteId)
        // 判断是否全部为空
        val allEmpty = parsed.corePoints.isEmpty() && parsed.keyDecisions.isEmpty() && (brief == null || brief.isBlank()) && (overview == null || overview.isBlank())
        binding.layoutAiHint.visibility = if (allEmpty) View.GONE else View.VISIBLE
    }

    /**
     * The timer is cancelled before _binding is cleared, because the runnable goes through binding
     * and would throw once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pendingTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        pendingTimeoutRunnable = null
        _binding = null
    }

    /**
     * Runs whenever the fragment resumes, including after a permission dialog closes. Both
     * calendar permissions must be granted; otherwise the to-do stays pending until a later
     * resume.
     */
    override fun onResume() {
        super.onResume()
        // 权限授予后，自动尝试设置待处理的闹钟提醒
        val todo = pendingCalendarTodo
        if (todo != null &&
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            setTodoReminder(todo)
            pendingCalendarTodo = null
        }
    }

    // 工具方法：格式化截止时间
    private fun formatTime(time: Long?): String {
        // A null time gives fixed text. Otherwise the time is formatted in the default locale and
        // time zone with a new formatter on each call.
        if (time == null) return "无截止时间"
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        return sdf.format(Date(time))
    }

    /**
     * An initial time is passed only when the to-do already has an alarmId; it is reminderTime, or
     * dueDate if that is null. The picked time, which can be null, is saved on a copy through
     * updateTodo.
     */
    internal fun setTodoReminder(entity: TodoEntity) {
        DialogHelper.showReminderPickerDialog(
            requireContext(),
            entity.alarmId?.let { entity.reminderTime ?: entity.dueDate },
            entity.reminderTime ?: entity.dueDate,
            entity.alarmId != null
        ) { reminderTime: Long? ->
            viewModel.updateTodo(entity.copy(reminderTime = reminderTime))
        }
    }

    /**
     * Deletion happens only after the user confirms in the dialog.
     */
    internal fun confirmTodoDelete(entity: TodoEntity) {
        DialogHelper.showDeleteConfirmDialog(requireContext()) {
            viewModel.deleteTodo(entity)
        }
    }

    // 编辑待办，需要日历权限时记录当前待办
    internal fun addTodoToCalendar(entity: TodoEntity) {
        // The first callback saves edited content and due date on a copy. The second parks the
        // to-do and asks for both calendar permissions; the answer is not handled here, and
        // onResume checks the grants instead.
        DialogHelper.showTodoEditDialog(
            requireContext(),
            entity.content,
            entity.dueDate,
            { content: String, dueDate: Long? ->
                viewModel.updateTodo(entity.copy(content = content, dueDate = dueDate))
            },
            {
                pendingCalendarTodo = entity
                // onResume sets its reminder once the calendar permission is answered
                androidx.core.app.ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), 10001)
            }
        )
    }

    internal fun loadTodosForNote(noteId: String) {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // 直接加载一次当前 noteId 的 todo List
            val todos = viewModel.getTodosForNote(noteId)
            renderTodos(todos)
        }
    }

    internal fun renderTodos(todos: List<TodoEntity>) {
        binding.llTodos.removeAllViews() // 清空旧数据，实现幂等
        val sortedTodos = todos.sortedWith(CreatedAtTieBreaker(TodoSectionComparator(6), 1))
        sortedTodos.forEach { todo ->
            val todoBinding = ItemTodoDetailBinding.inflate(LayoutInflater.from(requireContext()), null, false)
            // 状态管理：按状态序号区分
            when (e_2.j(todo).ordinal) {
                3 -> {
                    // 状态3：已完成（超时）
                    todoBinding.strikethroughView.visibility = View.VISIBLE
                    todoBinding.btnEdit.visibility = View.VISIBLE
                    todoBinding.alarmLabel.text = "🚩"
                    todoBinding.alarmLabel.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                    todoBinding.alarmLabel.setOnClickListener(null)
                    todoBinding.contentText.text = todo.content
                    todoBinding.contentText.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                    // The strike-through flag is OR-ed in, so other paint flags on the text are
                    // kept.
                    todoBinding.contentText.paintFlags = todoBinding.contentText.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                    todoBinding.statusText.text = "✓已完成（超时）"
                    todoBinding.statusText.setTextColor(android.graphics.Color.parseColor("#10B981"))
                    todoBinding.statusText.visibility = View.VISIBLE
                    todoBinding.dueTimeText.text = formatTime(todo.dueDate)
                    todoBinding.dueTimeText.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                    todoBinding.btnAlarmClock.visibility = View.GONE
                    todoBinding.btnDelete.setOnClickListener { confirmTodoDelete(todo) }
                    todoBinding.btnEdit.setOnClickListener {
                        // Finished rows can still be edited through the same dialog used for open
                        // ones.
                        addTodoToCalendar(todo)
                    }
                }
                2 -> {
                    // 状态2: 已完成（不超时）
                    todoBinding.strikethroughView.visibility = View.VISIBLE
                    todoBinding.btnEdit.visibility = View.VISIBLE
                    todoBinding.alarmLabel.text = "🚩"
                    todoBinding.alarmLabel.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                    todoBinding.alarmLabel.setOnClickListener(null)
                    todoBinding.contentText.text = todo.content
                    todoBinding.contentText.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                    todoBinding.contentText.paintFlags = todoBinding.contentText.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                    todoBinding.statusText.text = "✓已完成"
                    todoBinding.statusText.setTextColor(android.graphics.Color.parseColor("#10B981"))
                    todoBinding.statusText.visibility = View.VISIBLE
                    todoBinding.dueTimeText.text = formatTime(todo.dueDate)
                    todoBinding.dueTimeText.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                    todoBinding.btnAlarmClock.visibility = View.GONE
                    todoBinding.btnDelete.setOnClickListener { confirmTodoDelete(todo) }
                    todoBinding.btnEdit.setOnClickListener {
                        addTodoToCalendar(todo)
                    }
                }
                // Expired rows hide the edit and alarm buttons, so delete is the only action.
                1 -> {
                    // 状态1: 已过期
                    todoBinding.strikethroughView.visibility = View.GONE
                    todoBinding.btnEdit.visibility = View.GONE
                    todoBinding.alarmLabel.text = "🚩"
                    todoBinding.alarmLabel.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                    todoBinding.alarmLabel.setOnClickListener(null)
                    todoBinding.contentText.text = todo.content
                    todoBinding.contentText.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                    todoBinding.contentText.paintFlags = todoBinding.contentText.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                    todoBinding.statusText.text = "❗已过期"
                    todoBinding.statusText.setTextColor(android.graphics.Color.parseColor("#F59E0B"))
                    todoBinding.statusText.visibility = View.VISIBLE
                    todoBinding.dueTimeText.text = formatTime(todo.dueDate)
                    todoBinding.dueTimeText.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                    todoBinding.btnAlarmClock.visibility = View.GONE
                    todoBinding.btnDelete.setOnClickListener { confirmTodoDelete(todo) }
                }
                0 -> {
                    // 状态0: 待完成但未到截至日期 - 这是默认状态
                    val isUrgent = todo.dueDate != null && (todo.dueDate - System.currentTimeMillis() < 24 * 60 * 60 * 1000) && (todo.dueDate - System.currentTimeMillis() > 0)
                    todoBinding.strikethroughView.visibility = View.GONE
                    todoBinding.btnEdit.visibility = View.VISIBLE
                    todoBinding.alarmLabel.text = "🚩"
                    todoBinding.alarmLabel.setTextColor(android.graphics.Color.parseColor("#EF4444"))
                    todoBinding.alarmLabel.setOnClickListener(null)
                    todoBinding.contentText.text = todo.content
                    todoBinding.contentText.setTextColor(if (isUrgent) android.graphics.Color.parseColor("#DC2626") else android.graphics.Color.parseColor("#333333"))
                    // Clears only the strike-through bit and leaves the other paint flags.
                    todoBinding.contentText.paintFlags = todoBinding.contentText.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    if (isUrgent) {
                        todoBinding.statusText.text = "⚠️紧急"
                        todoBinding.statusText.setTextColor(android.graphics.Color.parseColor("#DC2626"))
                        todoBinding.statusText.visibility = View.VISIBLE
                    } else {
                        todoBinding.statusText.visibility = View.GONE
                    }
                    todoBinding.dueTimeText.text = formatTime(todo.dueDate)
                    todoBinding.dueTimeText.setTextColor(if (isUrgent) android.graphics.Color.parseColor("#DC2626") else android.graphics.Color.parseColor("#666666"))
                    // The alarm button appears only while the to-do has no alarmId.
                    todoBinding.btnAlarmClock.visibility = if (todo.alarmId != null) View.GONE else View.VISIBLE
                    todoBinding.btnAlarmClock.setOnClickListener { setTodoReminder(todo) }
                    todoBinding.btnDelete.setOnClickListener { confirmTodoDelete(todo) }
                    todoBinding.btnEdit.setOnClickListener {
                        addTodoToCalendar(todo)
                    }
                }
            }
            binding.llTodos.addView(todoBinding.root)
        }
    }

    /**
     * keyDecisions is the working list, and every add or delete rebuilds the rows from it. Save
     * reads the EditTexts directly, trims each text and drops blank ones.
     */
    private fun showKeyDecisionsEditor(noteId: String, keyDecisions: MutableList<String>, title: String) {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_key_decisions_edit, null)
        val llItems = dialogView.findViewById<LinearLayout>(R.id.llItems)
        val btnAdd = dialogView.findViewById<TextView>(R.id.btnAdd)
        val btnSave = dialogView.findViewById<TextView>(R.id.btnSave)
        // 存储每个item的view引用，便于保存时取值
        val itemViews = mutableListOf<View>()
        // Rows are rebuilt from keyDecisions, so the texts typed so far go into it first
        fun keepEdits() = itemViews.forEachIndexed { i, v -> keyDecisions[i] = v.findViewById<EditText>(R.id.etContent).text.toString() }
        // Calling it replaces all rows and the itemViews entries.
        fun fillItems() {
            llItems.removeAllViews()
            itemViews.clear()
            keyDecisions.forEachIndexed { index, decision ->
                val itemView = LayoutInflater.from(requireContext()).inflate(R.layout.item_key_decision_edit, null)
                val etContent = itemView.findViewById<EditText>(R.id.etContent)
                val btnDelete = itemView.findViewById<ImageButton>(R.id.btnDelete)
                etContent.setText(decision)
                btnDelete.setOnClickListener {
                    // Removes this row's entry. The list is then rebuilt from keyDecisions.
                    keepEdits()
                    // The captured index is still valid because every change rebuilds all rows and
                    // listeners.
                    keyDecisions.removeAt(index)
                    fillItems()
                }
                llItems.addView(itemView)
                itemViews.add(itemView)
            }
        }
        fillItems()
        btnAdd.setOnClickListener {
            keepEdits()
            keyDecisions.add("")
            fillItems()
        }
        // Created but not yet shown, so the save and show listeners can be attached first.
        val dialog = android.app.AlertDialog.Builder(requireContext(), android.R.style.Theme_Material_Light_Dialog)
            .setView(dialogView)
            .create()
        btnSave.setOnClickListener {
            // 只取有文本的条目
            val validDecisions = mutableListOf<String>()
            for (i in itemViews.indices) {
                val etContent = itemViews[i].findViewById<EditText>(R.id.etContent)
                val text = etContent.text.toString().trim()
                if (text.isNotEmpty()) {
                    validDecisions.add(text)
                }
            }

            // Launched in the fragment's lifecycleScope, not the view's. Only the decisions and
            // title are passed; the other two arguments are null.
            lifecycleScope.launchWhenStarted {
                viewModel.updateSummaryPartial(noteId, validDecisions, null, title, null)
            }
            // The toast appears at once, without waiting for the launched update to finish.
            android.widget.Toast.makeText(requireContext(), "正在保存关键决策到本地库...", android.widget.Toast.LENGTH_SHORT).show()

            // 关闭对话框后刷新界面
            dialog.setOnDismissListener {
                // 刷新界面显示
                val parsed = viewModel.result.value
                // Rebinds from whatever result the view model holds when the dialog closes.
                parsed?.let { bindNote(it) }
            }
            dialog.dismiss()
        }
        dialog.setOnShowListener {
            // Lowers the dim behind the dialog to 0.3.
            dialog.window?.setDimAmount(0.3f)
        }
        dialog.show()
    }

    // 解析指定类型下第 index 项的关键词
    private fun parsePointsForSection(keywords: Map<*, *>?, sectionType: String, index: Int): List<Keyword>? {
        // Expects keywords[sectionType] to be a map keyed by the item index as a string, e.g.
        // "core_points" → {"0": […], "1": […]}; index 1 reads "1". Entries without "text" are
        // skipped, and a missing startIndex or endIndex becomes -1.
        if (keywords == null) return null

        try {
            val typeMap = keywords[sectionType] as? Map<*, *> ?: return null
            val list = typeMap[index.toString()] as? List<*> ?: return null

            // An empty result becomes null, so callers cannot tell "no keywords" from "malformed".
            return list.mapNotNull { item ->
                val map = item as? Map<*, *> ?: return@mapNotNull null
                try {
                    Keyword(
                        text = map["text"]?.toString() ?: return@mapNotNull null,
                        type = map["type"]?.toString(),
                        level = map["level"]?.toString(),
                        color = map["color"]?.toString(),
                        startIndex = (map["startIndex"] as? Number)?.toInt() ?: -1,
                        endIndex = (map["endIndex"] as? Number)?.toInt() ?: -1
                    )
                } catch (e: Exception) {
                    null
                }
            }.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            // Any cast or lookup failure gives null instead of throwing.
            return null
        }
    }

    // 从keywords中取出指定类型的关键词列表（如 brief, overview）
    private fun parseItemList(itemType: String, keywords: Map<*, *>?): List<Keyword>? {
        // Unlike parsePointsForSection, keywords[itemType] is read directly as a list, with no
        // per-index map.
        if (keywords == null) return null

        try {
            val list = keywords[itemType] as? List<*> ?: return null

            return list.mapNotNull { item ->
                val map = item as? Map<*, *> ?: return@mapNotNull null
                try {
                    Keyword(
                        text = map["text"]?.toString() ?: return@mapNotNull null,
                        type = map["type"]?.toString(),
                        level = map["level"]?.toString(),
                        color = map["color"]?.toString(),
                        startIndex = (map["startIndex"] as? Number)?.toInt() ?: -1,
                        endIndex = (map["endIndex"] as? Number)?.toInt() ?: -1
                    )
                } catch (e: Exception) {
                    null
                }
            }.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            return null
        }
    }

    /** The note this detail shows (the "noteId" argument); null without one. */
    internal val noteId: String? get() = arguments?.getString("noteId")

    /** Shows the note's to-dos again after one was added, edited or deleted. */
    internal fun loadNote(noteId: String) = loadTodosForNote(noteId)

    /** The note's to-dos kept on the phone. */
    internal suspend fun loadCachedTodos(noteId: String): List<TodoEntity> = app.recording.LocalTodoLoader(this, noteId).load()

    /** The note's to-dos from the server, stored locally (the view model's getTodosForNote); the local ones, as [cachedTodos] holds them, when the server fails. */
    internal suspend fun fetchTodos(noteId: String, @Suppress("UNUSED_PARAMETER") cachedTodos: List<TodoEntity>) = viewModel.getTodosForNote(noteId)

    /**
     * Opens the private editor for code outside the class, through the given fragment instance,
     * taking the title from that fragment's arguments.
     */
    companion object {
        /** The key-decisions editor as KeyDecisionsLoader opens it: the note's own editor, which saves the decisions under its title into the summary it holds. */
        internal fun showKeyDecisionsEditor(fragment: RecordingDetailFragment, noteId: String, decisions: MutableList<String>, @Suppress("UNUSED_PARAMETER") summaryJson: String) =
            fragment.showKeyDecisionsEditor(noteId, decisions, fragment.requireArguments().getString("title") ?: "")
    }
}
