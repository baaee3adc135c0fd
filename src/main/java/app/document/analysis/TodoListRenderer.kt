package app.document.analysis

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import com.bumptech.glide.e_2
import com.solvenia.vv.databinding.ItemTodoDetailBinding
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun todoListRenderer(activity: DocumentAnalysisReportActivity, query: String, container: LinearLayout) {
        // Only the loading runs off the caller's thread; all view changes below run after
        // withContext returns to the caller's dispatcher.
        val todos = withContext(Dispatchers.IO) { LoadTodosLambda(activity, query)(this) }
        container.removeAllViews()
        // For an empty result, the placeholder is added only if createTextView returns a non-null
        // view.
        if (todos.isEmpty()) {
            val emptyText = activity.createTextView("暂无待办事项", null)
            emptyText?.let { view -> container.addView(view) }
            return
        }
        container.removeAllViews()
        // Sort key: ordinal 1 gets 1, ordinal 0 gets 2, and every other ordinal gets 3. sortedWith
        // is stable, so equal keys keep their load order. For example, ordinals [0, 2, 1, 3] sort
        // to [1, 0, 2, 3].
        val sorted = todos.sortedWith(compareBy { todo ->
            when (e_2.j(todo).ordinal) {
                1 -> 1
                0 -> 2
                else -> 3
            }
        })
        if (sorted.isEmpty()) {
            val emptyText = activity.createTextView("暂无待办事项", null)
            emptyText?.let { container.addView(it) }
        } else {
            // Each row inflates a new binding without a parent, so layout params are set
            // explicitly before the row is added.
            sorted.forEach { todo ->
                val itemBinding = ItemTodoDetailBinding.inflate(activity.layoutInflater, null)
                // 0: incomplete, 1: expired, 2: completed, 3: completed after the due date
                val status = e_2.j(todo).ordinal
                val root = itemBinding.rootView
                val btnDelete = itemBinding.btnDelete
                val btnEdit = itemBinding.btnEdit
                val strikethroughView = itemBinding.strikethroughView
                val btnAlarmClock = itemBinding.btnAlarmClock
                val timeText = itemBinding.dueTimeText
                val statusText = itemBinding.statusText
                val contentText = itemBinding.contentText
                val alarmLabel = itemBinding.alarmLabel
                // An ordinal outside 0 to 3 matches no branch, so its row keeps the inflated
                // defaults and gets no click listeners.
                when (status) {
                    0 -> {
                        val isUrgent = todo.dueDate != null && todo.dueDate!! - System.currentTimeMillis() < 24 * 3600 * 1000L && todo.dueDate!! - System.currentTimeMillis() > 0
                        alarmLabel.text = "🚩"
                        alarmLabel.setTextColor(Color.parseColor("#EF4444"))
                        alarmLabel.setOnClickListener(null)
                        contentText.text = todo.content
                        // When urgent, the content, status and time texts all switch to the same
                        // red together.
                        if (isUrgent) {
                            contentText.setTextColor(Color.parseColor("#DC2626"))
                            // Clears only the strikethrough flag.
                            contentText.paintFlags = contentText.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()
                        } else {
                            contentText.setTextColor(Color.parseColor("#333333"))
                            contentText.paintFlags = contentText.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()
                        }
                        if (isUrgent) {
                            statusText.text = "\u26a0\ufe0f紧急"
                            statusText.setTextColor(Color.parseColor("#DC2626"))
                            statusText.visibility = View.VISIBLE
                        } else {
                            statusText.visibility = View.GONE
                        }
                        timeText.text = activity.formatTime(todo.dueDate)
                        if (isUrgent) timeText.setTextColor(Color.parseColor("#DC2626")) else timeText.setTextColor(Color.parseColor("#666666"))
                        btnAlarmClock.visibility = if (todo.alarmId != null) View.GONE else View.VISIBLE
                        btnAlarmClock.setOnClickListener(TodoActionClickListener(activity, todo, 3))
                        strikethroughView.visibility = View.GONE
                        btnEdit.visibility = View.VISIBLE
                        btnEdit.setOnClickListener(TodoActionClickListener(activity, todo, 4))
                        btnDelete.visibility = View.VISIBLE
                        btnDelete.setOnClickListener(TodoActionClickListener(activity, todo, 5))
                    }
                    // Ordinal 2 shows greyed, struck-through text with a green completed label and
                    // the strike overlay. The alarm button is hidden and its listener cleared,
                    // while edit and delete use codes 1 and 2.
                    2 -> {
                        alarmLabel.text = "🚩"
                        alarmLabel.setTextColor(Color.parseColor("#CCCCCC"))
                        alarmLabel.setOnClickListener(null)
                        contentText.text = todo.content
                        contentText.setTextColor(Color.parseColor("#CCCCCC"))
                        contentText.paintFlags = contentText.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                        statusText.visibility = View.VISIBLE
                        statusText.text = "✓已完成"
                        statusText.setTextColor(Color.parseColor("#10B981"))
                        timeText.text = activity.formatTime(todo.dueDate)
                        timeText.setTextColor(Color.parseColor("#CCCCCC"))
                        btnAlarmClock.visibility = View.GONE
                        btnAlarmClock.setOnClickListener(null)
                        strikethroughView.visibility = View.VISIBLE
                        btnEdit.visibility = View.VISIBLE
                        btnEdit.setOnClickListener(TodoActionClickListener(activity, todo, 1))
                        btnDelete.visibility = View.VISIBLE
                        btnDelete.setOnClickListener(TodoActionClickListener(activity, todo, 2))
                    }
                    // Unlike ordinals 2 and 3, ordinal 1 hides the strike overlay and the edit
                    // button, and offers only delete, with code 0.
                    1 -> {
                        alarmLabel.text = "🚩"
                        alarmLabel.setTextColor(Color.parseColor("#CCCCCC"))
                        alarmLabel.setOnClickListener(null)
                        contentText.text = todo.content
                        contentText.setTextColor(Color.parseColor("#CCCCCC"))
                        contentText.paintFlags = contentText.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                        statusText.visibility = View.VISIBLE
                        statusText.text = "❗已过期"
                        statusText.setTextColor(Color.parseColor("#F59E0B"))
                        timeText.text = activity.formatTime(todo.dueDate)
                        timeText.setTextColor(Color.parseColor("#CCCCCC"))
                        btnAlarmClock.visibility = View.GONE
                        btnAlarmClock.setOnClickListener(null)
                        strikethroughView.visibility = View.GONE
                        btnEdit.visibility = View.GONE
                        btnDelete.visibility = View.VISIBLE
                        btnDelete.setOnClickListener(TodoActionClickListener(activity, todo, 0))
                    }
                    // Ordinal 3 looks the same as ordinal 2 apart from its label text, but its
                    // edit and delete buttons carry codes 6 and 7.
                    3 -> {
                        alarmLabel.text = "🚩"
                        alarmLabel.setTextColor(Color.parseColor("#CCCCCC"))
                        alarmLabel.setOnClickListener(null)
                        contentText.text = todo.content
                        contentText.setTextColor(Color.parseColor("#CCCCCC"))
                        contentText.paintFlags = contentText.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                        statusText.visibility = View.VISIBLE
                        statusText.text = "✓已完成（超时）"
                        statusText.setTextColor(Color.parseColor("#10B981"))
                        timeText.text = activity.formatTime(todo.dueDate)
                        timeText.setTextColor(Color.parseColor("#CCCCCC"))
                        btnAlarmClock.visibility = View.GONE
                        btnAlarmClock.setOnClickListener(null)
                        strikethroughView.visibility = View.VISIBLE
                        btnEdit.visibility = View.VISIBLE
                        btnEdit.setOnClickListener(TodoActionClickListener(activity, todo, 6))
                        btnDelete.visibility = View.VISIBLE
                        btnDelete.setOnClickListener(TodoActionClickListener(activity, todo, 7))
                    }
                }
                val layoutParams = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // The bottom margin comes from activity.dpToPx(8f), which sets the gap between
                // consecutive rows.
                layoutParams.setMargins(0, 0, 0, activity.dpToPx(8f))
                root.layoutParams = layoutParams
                // Rows are appended in sorted order, so the container's order matches the sort
                // above.
                container.addView(root)
            }
        }
    }
