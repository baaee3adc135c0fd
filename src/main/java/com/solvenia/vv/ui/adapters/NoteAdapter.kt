package com.solvenia.vv.ui.adapters

import app.tasks.ClickHandler
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import a4.DocumentStatusStyle
import a4.LoadState
import a4.NoteClickListener
import com.solvenia.vv.R
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.databinding.ItemNoteCardBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rows are laid out as optional header, then notes, then optional footer. For example, with 5
 * notes, an ERROR status and showViewMore set, there are 7 rows: position 0 is the error header,
 * positions 1 to 5 are notes 0 to 4, and position 6 is the footer.
 */
class NoteAdapter(
    val onItemClick: (Note) -> Unit,
    var onViewMoreClick: () -> Unit = {},
    val onDeleteClick: (Note) -> Unit = {},
    val onRefreshDocumentStatus: (Note) -> Unit = {},
    val onAssignFolderClick: (Note) -> Unit
) : ListAdapter<Note, RecyclerView.ViewHolder>(NoteDiffCallback()) {

    /**
     * 是否显示"查看更多"
     */
    var showViewMore: Boolean = false

    // NONE means there is no header row; any other value adds exactly one row at position 0.
    private var status: LoadState = LoadState.NONE
    // Read only when an error header holder is created, so it must be assigned before that holder
    // is built; assigning it later does not reach a holder that already exists.
    var onRetryClick: () -> Unit = {}

    // Only a real change refreshes the list. A full refresh is used because adding or removing the
    // header shifts every note row by one.
    fun setStatus(value: LoadState) {
        if (status != value) {
            status = value
            notifyDataSetChanged()
        }
    }

    // List diff updates use note indices, which are off by one while the header is shown, so a
    // full refresh follows them in that case.
    override fun onCurrentListChanged(previousList: List<Note>, currentList: List<Note>) {
        if (status != LoadState.NONE) notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        val statusCount = if (status != LoadState.NONE) 1 else 0
        val viewMoreCount = if (showViewMore) 1 else 0
        // For example, 5 notes with a header and no footer give 6 rows; an empty list with only a
        // header gives 1 row.
        return super.getItemCount() + statusCount + viewMoreCount
    }

    override fun getItemViewType(position: Int): Int {
        // 只有当表头状态不为 NONE 时才显示表头
        if (position == 0 && status != LoadState.NONE) {
            // A status other than LOADING or ERROR at position 0 falls back to the note row type.
            return when (status) {
                LoadState.LOADING -> TYPE_LOADING_HEADER
                LoadState.ERROR -> TYPE_ERROR_HEADER
                else -> TYPE_NOTE
            }
        }
        
        val statusCount = if (status != LoadState.NONE) 1 else 0
        // The footer sits directly after the last note, so its position is the list size plus the
        // header count: 5 notes with a header put it at 6.
        val viewMorePosition = super.getItemCount() + statusCount
        if (showViewMore && position == viewMorePosition) {
            return TYPE_VIEW_MORE
        }
        return TYPE_NOTE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_LOADING_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loading_header, parent, false)
                LoadingHeaderViewHolder(view)
            }
            TYPE_ERROR_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_error_header, parent, false)
                ErrorHeaderViewHolder(view, onRetryClick)
            }
            // The root of simple_list_item_1 is a single TextView, which is why the cast holds;
            // the padding values are in pixels.
            TYPE_VIEW_MORE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false)
                    .apply {
                        (this as TextView).apply {
                            text = "查看更多"
                            setTextColor(context.getColor(R.color.primary_blue))
                            textSize = 14f
                            gravity = Gravity.CENTER
                            setPadding(0, 48, 0, 48)
                            background = ColorDrawable(Color.TRANSPARENT)
                        }
                    }
                // onViewMoreClick is captured when the holder is created, so reassigning the
                // property later does not affect footers that already exist.
                ViewMoreViewHolder(view, onViewMoreClick)
            }
            else -> {
                val binding = ItemNoteCardBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                NoteViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NoteViewHolder) {
            // 调整 position，考虑表头偏移
            val adjustedPosition = position - if (status != LoadState.NONE) 1 else 0
            val note = getItem(adjustedPosition)
            val typeIconRes = when (note.type) {
                NoteType.VOICE -> R.drawable.ic_mic
                NoteType.DOCUMENT -> R.drawable.ic_document
                NoteType.TEXTVIEO -> R.drawable.ic_text_to_voice
            }

            val typeColor = when (note.type) {
                NoteType.VOICE -> holder.itemView.context.getColor(R.color.primary_blue)
                NoteType.DOCUMENT -> holder.itemView.context.getColor(R.color.secondary_purple)
                NoteType.TEXTVIEO -> holder.itemView.context.getColor(R.color.primary_blue)
            }

            holder.binding.apply {
                // 设置笔记类型图标
                noteTypeIcon.setImageResource(typeIconRes)
                noteTypeIcon.setColorFilter(typeColor)

                // 设置标题
                noteTitle.text = note.title

                // 设置时间
                noteTime.text = formatDate(note.updatedAt)

                // 隐藏录音时长
                noteDuration.visibility = View.GONE

                // 隐藏应用场景
                noteScenario.visibility = View.GONE

                // 设置待办数量（如果有待办才显示）
                if (note.hasTodos) {
                    noteTodos.text = "待办(${note.todoCount})"
                    noteTodos.visibility = View.VISIBLE
                } else {
                    noteTodos.visibility = View.GONE
                }

                // 设置笔记状态和刷新按钮显示
                tvNoteStatus.visibility = View.GONE
                refreshStatus.visibility = View.GONE

                // 统一处理文档分析状态和语音识别状态
                if (note.type == NoteType.DOCUMENT) {
                    // The status is compared after uppercasing, so "analyzing" also matches.
                    // COMPLETED or any unknown value maps to null and leaves the badge hidden.
                    val statusStyle = when (findDocumentStatus(note)?.uppercase()) {
                        "TYPE_CHECKING", "PENDING", "TYPE_MISMATCH" -> DocumentStatusStyle(
                            label = "未分析",
                            backgroundColorRes = R.color.gray_medium,
                            textColorRes = R.color.white
                        )
                        "ANALYZING" -> DocumentStatusStyle(
                            label = "分析中",
                            backgroundColorRes = R.color.step_completed,
                            textColorRes = R.color.success_green
                        )
                        "FAILED" -> DocumentStatusStyle(
                            label = "分析失败",
                            backgroundColorRes = R.color.step_failed,
                            textColorRes = R.color.error_red
                        )
                        else -> null
                    }
                    statusStyle?.let {
                        applyStatusBadge(tvNoteStatus, it)
                        tvNoteStatus.visibility = View.VISIBLE
                    }

                    // 文档分析状态：分析中时显示刷新按钮
                    val docStatus = findDocumentStatus(note)?.uppercase()
                    // Only ANALYZING shows the refresh button, whose listener gets this adapter,
                    // the note and code 0; every other document status removes the listener.
                    if (docStatus == "ANALYZING") {
                        refreshStatus.visibility = View.VISIBLE
                        refreshStatus.setOnClickListener(
                            NoteClickListener(this@NoteAdapter, note, 0)
                        )
                    } else {
                        refreshStatus.setOnClickListener(null)
                    }
                } else if (note.type == NoteType.VOICE && (note.recordingType == "FILE" || note.recordingType == "REALTIME")) {
                    // 处理语音笔记的转录状态标签
                    val transcriptionStatus = note.transcriptionStatus
                    
                    // 根据转录状态显示标签
                    val statusStyle = when (transcriptionStatus?.uppercase()) {
                        "UPLOADED" -> DocumentStatusStyle(
                            label = "未转录",
                            backgroundColorRes = R.color.status_pending_bg,
                            textColorRes = R.color.status_pending_text
                        )
                        "PENDING" -> DocumentStatusStyle(
                            label = "等待处理",
                            backgroundColorRes = R.color.status_pending_bg,
                            textColorRes = R.color.status_pending_text
                        )
                        "PROCESSING" -> DocumentStatusStyle(
                            label = "转录中",
                            backgroundColorRes = R.color.step_completed,
                            textColorRes = R.color.success_green
                        )
                        "TRANSCRIBING" -> DocumentStatusStyle(
                            label = "转录中",
                            backgroundColorRes = R.color.step_completed,
                            textColorRes = R.color.success_green
                        )
                        "FAILED" -> DocumentStatusStyle(
                            label = "转录失败",
                            backgroundColorRes = R.color.status_failed_bg,
                            textColorRes = R.color.status_failed_text
                        )
                        else -> null
                    }
                    // Only PROCESSING or TRANSCRIBING adds the refresh button (code 1); UPLOADED,
                    // PENDING and FAILED show a badge without it.
                    statusStyle?.let {
                        applyStatusBadge(tvNoteStatus, it)
                        tvNoteStatus.visibility = View.VISIBLE
                        
                        // 语音笔记：转录中时显示刷新按钮
                        if (transcriptionStatus?.uppercase() == "TRANSCRIBING" || transcriptionStatus?.uppercase() == "PROCESSING") {
                            refreshStatus.visibility = View.VISIBLE
                            refreshStatus.setOnClickListener(
                                NoteClickListener(this@NoteAdapter, note, 1)
                            )
                        } else {
                            refreshStatus.visibility = View.GONE
                            refreshStatus.setOnClickListener(null)
                        }
                    } ?: run {
                        // 如果没有状态标签，隐藏刷新按钮
                        refreshStatus.visibility = View.GONE
                        refreshStatus.setOnClickListener(null)
                    }
                } else if (note.type == NoteType.TEXTVIEO) {
                    // 处理文本转语音笔记的状态标签
                    val transcriptionStatus = note.transcriptionStatus?.uppercase() ?: ""
                    // The TTS status comes from textToSpeechStatus, or, when that is null or
                    // empty, from the metadata entry "textToSpeechStatus"; both end up uppercased
                    // and empty when neither is present.
                    var ttsStatus = note.textToSpeechStatus?.uppercase() ?: ""
                    
                    // textToSpeechStatus 为空时，尝试从 metadata 获取
                    val debugTtsStatus = if (ttsStatus.isEmpty()) {
                        note.metadata?.get("textToSpeechStatus")?.toString()?.uppercase() ?: ""
                    } else {
                        ""
                    }
                    if (ttsStatus.isEmpty()) {
                        ttsStatus = debugTtsStatus
                    }
                    
                    // 根据转录状态和TTS状态显示标签
                    val statusStyle = when {
                        // 转录失败
                        transcriptionStatus == "FAILED" -> {
                            // The order of these branches sets precedence: transcription state is
                            // checked before TTS state. For example, transcription PENDING with
                            // TTS COMPLETED shows 转录中, not 已完成.
                            DocumentStatusStyle(
                                label = "转录失败",
                                backgroundColorRes = R.color.error_red,
                                textColorRes = R.color.white
                            )
                        }
                        // 转录中
                        transcriptionStatus == "TRANSCRIBING" || transcriptionStatus == "PENDING" -> {
                            DocumentStatusStyle(
                                label = "转录中",
                                backgroundColorRes = R.color.step_completed,
                                textColorRes = R.color.success_green
                            )
                        }
                        // TTS 处理中
                        ttsStatus == "PROCESSING" -> {
                            DocumentStatusStyle(
                                label = "合成中",
                                backgroundColorRes = R.color.step_completed,
                                textColorRes = R.color.success_green
                            )
                        }
                        // TTS 已完成
                        ttsStatus == "COMPLETED" -> {
                            DocumentStatusStyle(
                                label = "已完成",
                                backgroundColorRes = R.color.success_green,
                                textColorRes = R.color.white
                            )
                        }
                        // TTS 失败
                        ttsStatus == "FAILED" -> {
                            DocumentStatusStyle(
                                label = "合成失败",
                                backgroundColorRes = R.color.error_red,
                                textColorRes = R.color.white
                            )
                        }
                        // 转录完成，但还没有 TTS 状态
                        transcriptionStatus == "COMPLETED" && ttsStatus.isEmpty() -> {
                            // Reached only when transcription is COMPLETED and neither source gave
                            // a TTS status; a non-empty unknown TTS value with COMPLETED
                            // transcription gives no badge.
                            DocumentStatusStyle(
                                label = "待转语音",
                                backgroundColorRes = R.color.primary_blue,
                                textColorRes = R.color.white
                            )
                        }
                        else -> null
                    }
                    
                    statusStyle?.let {
                        applyStatusBadge(tvNoteStatus, it)
                        tvNoteStatus.visibility = View.VISIBLE
                        
                        // 转录中、等待转录或合成中时显示刷新按钮
                        val finalTtsStatus = note.textToSpeechStatus?.uppercase() ?: ""
                        val isTranscribing = transcriptionStatus == "TRANSCRIBING" || transcriptionStatus == "PENDING"
                        val isTtsProcessing = finalTtsStatus == "PROCESSING"
                        
                        // 同时按显示的标签判断
                        val displayedLabelForCheck = it.label
                        val isDisplayingTranscribing = displayedLabelForCheck == "转录中"
                        val isDisplayingProcessing = displayedLabelForCheck == "合成中"
                        
                        val shouldShowRefresh = isTranscribing || isTtsProcessing || 
                                                isDisplayingTranscribing || isDisplayingProcessing
                        
                        if (shouldShowRefresh) {
                            refreshStatus.visibility = View.VISIBLE
                            // The listener gets this adapter, the note and code 2.
                            refreshStatus.setOnClickListener(
                                NoteClickListener(this@NoteAdapter, note, 2)
                            )
                        } else {
                            // 其他情况隐藏刷新按钮
                            refreshStatus.visibility = View.GONE
                            refreshStatus.setOnClickListener(null)
                        }
                    } ?: run {
                        // 如果没有状态标签，隐藏刷新按钮
                        refreshStatus.visibility = View.GONE
                        refreshStatus.setOnClickListener(null)
                    }
                } else {
                    // Reached by voice notes whose recordingType is neither FILE nor REALTIME.
                    // Their badge and refresh button stay hidden from the reset above.
                    refreshStatus.setOnClickListener(null)
                }

                // 点击笔记
                holder.itemView.setOnClickListener(
                    NoteClickListener(this@NoteAdapter, note, 3)
                )

                // 更多菜单
                val menuHandler = ClickHandler(holder, this, 3, note)
                // Inside apply, this is the binding, so ClickHandler receives the holder, the
                // binding, the value 3 and the note.
                moreIcon.setOnClickListener(menuHandler)
            }
        } else if (holder is ViewMoreViewHolder) {
            // ViewMore 不需要绑定数据
        }
    }

    // Looks up the first metadata key in the candidate list whose value is non-blank, checking
    // camelCase and snake_case spellings in order. Non-string values are turned into text with
    // toString. The result is null when metadata is null or no candidate has a usable value.
    private fun findDocumentStatus(note: Note): String? {
        val metadata = note.metadata ?: return null
        val candidates = listOf(
            "analysisStatus",
            "analysis_status",
            "documentAnalysisStatus",
            "document_analysis_status",
            "documentStatus",
            "document_status"
        )
        candidates.forEach { key ->
            val value = metadata[key]
            if (value is String && value.isNotBlank()) return value
            if (value != null) {
                val asString = value.toString()
                if (asString.isNotBlank()) return asString
            }
        }
        return null
    }

    // Relative times use whole, truncated units. For example, a diff of 9,000,000 ms (2.5 hours)
    // gives "2小时前", and 200,000,000 ms gives "2天前". Timestamps in the future give a negative diff
    // and show "刚刚". From seven days on, it shows month and day only.
    private fun formatDate(timestamp: Long): String {
        val diff = System.currentTimeMillis() - timestamp
        return when {
            diff < 3600000L -> "刚刚"
            diff < 86400000L -> "${diff / 3600000}小时前"
            diff < 604800000L -> "${diff / 86400000}天前"
            else -> SimpleDateFormat("MM-dd", Locale.getDefault()).format(Date(timestamp))
        }
    }

    inner class NoteViewHolder(
        val binding: ItemNoteCardBinding
    ) : RecyclerView.ViewHolder(binding.root)

    class LoadingHeaderViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView)

    // The retry click is wired once, in init. item_error_header must contain an ImageView with id
    // iv_retry, otherwise the call throws when the holder is created.
    class ErrorHeaderViewHolder(
        itemView: View,
        private val onRetryClick: () -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.iv_retry).setOnClickListener {
                onRetryClick()
            }
        }
    }

    class ViewMoreViewHolder(
        itemView: View,
        private val onViewMoreClick: () -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { onViewMoreClick() }
        }
    }

    // Rows count as the same note when their ids match. Their contents count as unchanged when
    // Note's equals says so, which decides whether DiffUtil rebinds the row.
    class NoteDiffCallback : DiffUtil.ItemCallback<Note>() {
        override fun areItemsTheSame(oldItem: Note, newItem: Note): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Note, newItem: Note): Boolean {
            return oldItem == newItem
        }
    }

    // The view type values must stay distinct. TYPE_NOTE is also the fallback branch in
    // onCreateViewHolder, so any unknown type inflates a note card.
    private companion object {
        const val TYPE_NOTE = 0
        const val TYPE_VIEW_MORE = 1
        const val TYPE_LOADING_HEADER = 2
        const val TYPE_ERROR_HEADER = 3

        /**
         * 应用状态徽章样式，统一处理标签文本、背景颜色和文字颜色。
         */
        fun applyStatusBadge(view: TextView, style: DocumentStatusStyle) {
            view.text = style.label
            val context = view.context
            // mutate gives this view its own drawable state, so tinting one badge does not
            // recolour other views that load the same drawable.
            val background = ContextCompat.getDrawable(context, R.drawable.todo_badge_background)?.mutate()
            val tintColor = ContextCompat.getColor(context, style.backgroundColorRes)
            if (background != null) {
                DrawableCompat.setTint(background, tintColor)
                view.background = background
            } else {
                // Without the badge drawable, the tint becomes a plain background colour, so the
                // badge colour still shows.
                view.setBackgroundColor(tintColor)
            }
            view.setTextColor(ContextCompat.getColor(context, style.textColorRes))
        }
    }
}
