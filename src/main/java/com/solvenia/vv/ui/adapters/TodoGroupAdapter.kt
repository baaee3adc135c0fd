package com.solvenia.vv.ui.adapters

import a4.TodoGroupItem
import app.voice.TodoStatus
import com.bumptech.glide.e_2
import com.solvenia.vv.R
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.databinding.ItemTodoDetailBinding
import com.solvenia.vv.databinding.ItemTodoGroupBinding
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every callback is nullable and called with ?.invoke, so a null callback makes the matching tap
 * do nothing. Apart from the list handed to ListAdapter, the adapter keeps no state between binds.
 */
class TodoGroupAdapter(
    val onGroupClick: ((String) -> Unit)? = null,
    val onTitleClick: ((TodoGroupItem) -> Unit)? = null,
    val onTimeClick: ((TodoEntity) -> Unit)? = null,
    val onAddClick: ((TodoEntity) -> Unit)? = null,
    val onMoreClick: ((TodoEntity) -> Unit)? = null,
    val onCheckClick: ((TodoEntity) -> Unit)? = null
) : ListAdapter<TodoGroupItem, RecyclerView.ViewHolder>(TodoGroupDiffCallback()) {

    /**
     * Holder for a group row. It keeps the binding so onBindViewHolder can reach the header views
     * and the nested rvTodos list.
     */
    inner class TodoGroupViewHolder(val binding: ItemTodoGroupBinding) :
        RecyclerView.ViewHolder(binding.root)

    inner class TodoItemViewHolder(val binding: ItemTodoDetailBinding) :
        RecyclerView.ViewHolder(binding.root) {
        
        /**
         * Returns a fixed placeholder text when the due date is null. Otherwise it formats the
         * epoch milliseconds as year-month-day and hour:minute on a 24-hour clock, with
         * zero-padded fields, in the device's default locale and time zone.
         */
        fun formatDueDate(dueDate: Long?): String {
            if (dueDate == null) {
                return "无截止时间"
            }
            // A new SimpleDateFormat is built on every call, so rows never share a formatter
            // instance.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            return sdf.format(Date(dueDate))
        }
        
    }

    /**
     * viewType is ignored and every outer row is a group row, which is what lets onBindViewHolder
     * cast the holder without a check.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemTodoGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TodoGroupViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val groupHolder = holder as TodoGroupViewHolder
        val item = getItem(position)
        val binding = groupHolder.binding

        // 根据笔记类型设置图标
        // 文档类使用紫色，其余笔记类型使用蓝色
        val hasDocument = item.todos.any {
            it.sourceType.equals("DOCUMENT_ANALYSIS", ignoreCase = true) ||
                it.sourceType.equals("DOCUMENT", ignoreCase = true)
        }
        val (iconRes, tintColorRes) = when {
            item.noteIcon == "📄" || hasDocument -> R.drawable.ic_document to R.color.secondary_purple
            else -> when (item.noteIcon?.trim()) {
                "course", "课堂", "课程", "class", "课堂笔记" -> R.drawable.icon_note_course to R.color.primary_blue
                "meeting", "会议" -> R.drawable.icon_note_meeting to R.color.primary_blue
                "lecture", "讲座" -> R.drawable.icon_note_lecture to R.color.primary_blue
                "interview", "访谈" -> R.drawable.icon_note_interview_selector to R.color.primary_blue
                "memo", "备忘录", "个人备忘" -> R.drawable.icon_note_memo to R.color.primary_blue
                "general", "通用", "general_recording", "通用录音" -> R.drawable.icon_note_general to R.color.primary_blue
                else -> when {
                    // Substring checks run top to bottom and the first match wins, so a label that
                    // contains both the meeting and the course keywords gets the meeting icon. A
                    // null noteIcon fails every check here, because null == true is false, and
                    // falls through to the general icon.
                    item.noteIcon?.trim()?.contains("会议") == true || 
                    item.noteIcon?.trim()?.contains("meeting", ignoreCase = true) == true -> 
                        R.drawable.icon_note_meeting to R.color.primary_blue
                    // "class" is matched as a substring that ignores case, so any label containing
                    // it, such as "Classroom", gets the course icon.
                    item.noteIcon?.trim()?.contains("课程") == true || 
                    item.noteIcon?.trim()?.contains("课堂") == true ||
                    item.noteIcon?.trim()?.contains("course", ignoreCase = true) == true ||
                    item.noteIcon?.trim()?.contains("class", ignoreCase = true) == true -> 
                        R.drawable.icon_note_course to R.color.primary_blue
                    item.noteIcon?.trim()?.contains("访谈") == true || 
                    item.noteIcon?.trim()?.contains("interview", ignoreCase = true) == true -> 
                        R.drawable.icon_note_interview_selector to R.color.primary_blue
                    item.noteIcon?.trim()?.contains("备忘录") == true || 
                    item.noteIcon?.trim()?.contains("备忘") == true ||
                    item.noteIcon?.trim()?.contains("memo", ignoreCase = true) == true -> 
                        R.drawable.icon_note_memo to R.color.primary_blue
                    item.noteIcon?.trim()?.contains("讲座") == true || 
                    item.noteIcon?.trim()?.contains("lecture", ignoreCase = true) == true -> 
                        R.drawable.icon_note_lecture to R.color.primary_blue
                    else -> R.drawable.icon_note_general to R.color.primary_blue
                }
            }
        }
        binding.ivNoteIcon.setImageResource(iconRes)
        binding.ivNoteIcon.visibility = View.VISIBLE
        // The tint is set again on every bind, so a recycled holder that last showed a purple
        // document icon takes the tint of its new item.
        binding.ivNoteIcon.setColorFilter(binding.root.context.getColor(tintColorRes))
        binding.tvNoteTitle.text = item.noteTitle
        
        // 格式化创建时间
        val currentTime = System.currentTimeMillis()
        val noteTimestamp = item.noteTime
        // Time since the note was created, in milliseconds. A noteTime in the future gives a
        // negative value, which falls into the first branch below.
        val timeDiff = currentTime - noteTimestamp
        
        // The thresholds are 1 hour (3,600,000 ms), 1 day (86,400,000 ms) and 7 days (604,800,000
        // ms). Integer division truncates: 5,400,000 ms (1.5 h) shows 1 hour, and 2 days 23 hours
        // shows 2 days.
        val timeText = when {
            timeDiff < 3600000 -> "刚刚" // 1小时内
            timeDiff < 86400000 -> "${timeDiff / 3600000}小时前" // 1天内
            timeDiff < 604800000 -> "${timeDiff / 86400000}天前" // 7天内
            else -> {
                // Notes 7 days old or older show only the month and day, each zero-padded, with no
                // year.
                val sdf = java.text.SimpleDateFormat("MM-dd", java.util.Locale.getDefault())
                sdf.format(java.util.Date(noteTimestamp))
            }
        }
        binding.tvNoteTime.text = timeText

        // 绑定待办列表的辅助函数
        fun bindList() {
            // 未设置时为待办列表设置独立的 LayoutManager
            if (binding.rvTodos.layoutManager == null) {
                // The layout manager is set only when none exists, so a recycled group holder
                // keeps its existing one when it is bound again.
                binding.rvTodos.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(binding.root.context)
            }
            
            // 为待办列表设置独立的适配器
            val todoAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount(): Int = item.todos.size
                
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val binding = ItemTodoDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    return TodoItemViewHolder(binding)
                }
                
                override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
                    val todoHolder = holder as? TodoItemViewHolder ?: return
                    val todo = item.todos[position]
                    val binding = todoHolder.binding
                    
                    // 点击待办内容时回调所属笔记的 ID
                    binding.checkStatusText.setOnClickListener {
                        onGroupClick?.invoke(item.noteId)
                    }
                    binding.checkStatusText.isClickable = true
                    binding.checkStatusText.isFocusable = true
                    
                    // 初始化UI状态
                    val checkIcon = binding.checkIcon
                    val strikethroughView = binding.strikethroughView
                    val checkStatusText = binding.checkStatusText
                    val alarmIcon = binding.alarmIcon
                    val editIcon = binding.editIcon
                    val dueDateText = binding.dueDateText
                    val alarmStatusText = binding.alarmStatusText
                    
                    // 根据待办状态设置界面
                    val todoStatus = e_2.j(todo)
                    
                    // Every branch sets the text color, paint flags, badge, due date, and the
                    // visibility of the alarm, strike-through and edit views. This is needed
                    // because the row may be a recycled view last styled for a different status.
                    when (todoStatus) {
                        TodoStatus.NORMAL -> {
                            // ACTIVE 状态
                            checkIcon.text = "🚩"
                            checkIcon.setTextColor(android.graphics.Color.parseColor("#EF4444"))
                            checkIcon.setOnClickListener(null)
                            
                            // 检查是否将在24小时内到期（紧急）
                            val dueDate = todo.dueDate
                            val now = System.currentTimeMillis()
                            val isUrgent = dueDate != null && dueDate - now < 24 * 3600 * 1000 && dueDate - now > 0
                            
                            // 内容文本
                            checkStatusText.text = todo.content
                            // 紧急任务文字用深红色，普通任务用浅黑色
                            if (isUrgent) {
                                checkStatusText.setTextColor(android.graphics.Color.parseColor("#DC2626"))
                            } else {
                                checkStatusText.setTextColor(android.graphics.Color.parseColor("#333333"))
                            }
                            // Only the strike-through flag is cleared. This
                            // removes the strike left by a completed row that used this view
                            // before.
                            checkStatusText.paintFlags = checkStatusText.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()  // 无删除线
                            
                            // 紧急状态标签显示 - 即将到期的用红色显示
                            if (isUrgent) {
                                alarmStatusText.text = "⚠️紧急"
                                alarmStatusText.setTextColor(android.graphics.Color.parseColor("#DC2626"))
                                alarmStatusText.visibility = View.VISIBLE
                            } else {
                                alarmStatusText.visibility = View.GONE
                            }
                            
                            // 时间文本显示格式化的截止日期 - 紧急任务用深红色
                            dueDateText.text = todoHolder.formatDueDate(todo.dueDate)
                            if (isUrgent) {
                                dueDateText.setTextColor(android.graphics.Color.parseColor("#DC2626"))
                            } else {
                                dueDateText.setTextColor(android.graphics.Color.parseColor("#666666"))
                            }
                            
                            // 提醒按钮
                            alarmIcon.visibility = if (todo.alarmId != null) View.GONE else View.VISIBLE
                            alarmIcon.setOnClickListener { onAddClick?.invoke(todo) }
                            
                            // 删除线
                            strikethroughView.visibility = View.GONE
                            
                            // 编辑按钮
                            editIcon.visibility = View.VISIBLE
                            editIcon.setOnClickListener { onMoreClick?.invoke(todo) }
                            
                            binding.deleteIcon.setOnClickListener { onTimeClick?.invoke(todo) }
                        }
                        
                        TodoStatus.COMPLETED -> {
                            // COMPLETED 状态（按时完成）- 删除线样式
                            checkIcon.text = "🚩"
                            checkIcon.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))  // 禁用灰色
                            checkIcon.setOnClickListener(null)
                            
                            checkStatusText.text = todo.content
                            checkStatusText.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))  // 禁用灰色
                            // Setting the flag with a bitwise or adds strike-through and leaves
                            // the text's other paint flags as they were.
                            checkStatusText.paintFlags = checkStatusText.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG  // 删除线
                            
                            alarmStatusText.text = "✓已完成"
                            alarmStatusText.setTextColor(android.graphics.Color.parseColor("#10B981"))  // 绿色
                            alarmStatusText.visibility = View.VISIBLE
                            
                            dueDateText.text = todoHolder.formatDueDate(todo.dueDate)
                            dueDateText.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                            
                            // 完成时隐藏提醒按钮
                            alarmIcon.visibility = View.GONE
                            
                            // Completed rows show both the strike-through flag on the text and the
                            // separate strikethroughView overlay.
                            strikethroughView.visibility = View.VISIBLE
                            
                            editIcon.visibility = View.VISIBLE
                            editIcon.setOnClickListener { onMoreClick?.invoke(todo) }
                            
                            // 删除按钮
                            binding.deleteIcon.setOnClickListener { onTimeClick?.invoke(todo) }
                        }
                        
                        TodoStatus.COMPLETED_OVERDUE -> {
                            // OVERDUE 状态（超时完成）- 特殊标记
                            checkIcon.text = "🚩"
                            checkIcon.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))  // 禁用灰色
                            checkIcon.setOnClickListener(null)
                            
                            checkStatusText.text = todo.content
                            checkStatusText.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))  // 禁用灰色
                            checkStatusText.paintFlags = checkStatusText.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG  // 删除线
                            
                            alarmStatusText.text = "✓已完成（超时）"
                            alarmStatusText.setTextColor(android.graphics.Color.parseColor("#10B981"))  // 绿色
                            alarmStatusText.visibility = View.VISIBLE
                            
                            dueDateText.text = todoHolder.formatDueDate(todo.dueDate)
                            dueDateText.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                            
                            // 超时完成时隐藏提醒按钮
                            alarmIcon.visibility = View.GONE
                            
                            strikethroughView.visibility = View.VISIBLE
                            
                            editIcon.visibility = View.VISIBLE
                            editIcon.setOnClickListener { onMoreClick?.invoke(todo) }
                            
                            binding.deleteIcon.setOnClickListener { onTimeClick?.invoke(todo) }
                        }
                        
                        TodoStatus.EXPIRED -> {
                            // EXPIRED 状态 - 已过期
                            checkIcon.text = "🚩"
                            checkIcon.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))  // 浅灰色
                            checkIcon.setOnClickListener(null)
                            
                            checkStatusText.text = todo.content
                            checkStatusText.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))  // 浅灰色
                            checkStatusText.paintFlags = checkStatusText.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG  // 删除线
                            
                            // 显示"已过期"标签
                            alarmStatusText.text = "❗已过期"
                            alarmStatusText.setTextColor(android.graphics.Color.parseColor("#F59E0B"))  // 橙色警告
                            alarmStatusText.visibility = View.VISIBLE
                            
                            // 显示实际的截止日期时间
                            val dueDateFormatted = todoHolder.formatDueDate(todo.dueDate)
                            dueDateText.text = dueDateFormatted
                            dueDateText.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))  // 浅灰色
                            
                            // 过期后隐藏提醒按钮
                            alarmIcon.visibility = View.GONE
                            
                            // Expired rows keep the strike-through flag on the text but hide the
                            // overlay view. They also hide the edit button and the alarm button.
                            strikethroughView.visibility = View.GONE
                            
                            // 过期后隐藏编辑按钮
                            editIcon.visibility = View.GONE
                            
                            // 删除按钮
                            binding.deleteIcon.setOnClickListener { onTimeClick?.invoke(todo) }
                        }

                        else -> {}
                    }
                }
            }
            binding.rvTodos.adapter = todoAdapter
            todoAdapter.notifyDataSetChanged()
        }

        // 点击笔记区域
        val noteClickListener = View.OnClickListener { onGroupClick?.invoke(item.noteId) }
        // The same listener on the icon, title, time text and the title's parent makes the whole
        // header open the note by noteId. The parent gets the listener only if it is a ViewGroup.
        binding.ivNoteIcon.setOnClickListener(noteClickListener)
        binding.tvNoteTitle.setOnClickListener(noteClickListener)
        binding.tvNoteTime.setOnClickListener(noteClickListener)
        (binding.tvNoteTitle.parent as? ViewGroup)?.setOnClickListener(noteClickListener)

        bindList()
    }

    /**
     * Lets ListAdapter match rows across submitted lists by noteId, and rebind a group only when
     * oldItem == newItem is false.
     */
    class TodoGroupDiffCallback : DiffUtil.ItemCallback<TodoGroupItem>() {
        override fun areItemsTheSame(oldItem: TodoGroupItem, newItem: TodoGroupItem): Boolean {
            return oldItem.noteId == newItem.noteId
        }

        override fun areContentsTheSame(oldItem: TodoGroupItem, newItem: TodoGroupItem): Boolean {
            return oldItem == newItem
        }
    }
}
