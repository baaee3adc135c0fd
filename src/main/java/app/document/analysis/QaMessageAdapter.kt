/*
 * RecyclerView adapter for the Q&A chat that keeps its rows in one public list and notifies the
 * view after each add, in-place edit or full replacement. Row type follows the item's role. Time
 * headers get a plain centred TextView built in code, while user and assistant rows share one
 * inflated layout whose two cards are toggled at bind time. Assistant text may get a small grey
 * AI-generated note appended, depending on the activity's aiNoteEnabled flag and on whether the
 * text is a placeholder or error message.
 */
package app.document.analysis

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.solvenia.vv.R
import com.solvenia.vv.databinding.ItemQaMessageBinding
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import com.solvenia.vv.ui.document.MessageViewHolder

class QaMessageAdapter(private val activity: DocumentAnalysisReportActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and mutable, so changes made directly to this list are not reported to the
     * RecyclerView unless the caller notifies the adapter itself.
     */
    val items = mutableListOf<QaMessageItem>()

    companion object {
        private const val TYPE_TIME_HEADER = 0
        private const val TYPE_USER = 1
        private const val TYPE_ASSISTANT = 2
    }

    fun addItem(item: QaMessageItem) {
        items.add(item)
        // The new item is always last, so its position is size - 1; for example, the third item
        // added is inserted at position 2.
        notifyItemInserted(items.size - 1)
    }

    fun replaceLastAssistantMessage(content: String) {
        // Walks backwards so only the newest assistant row is rewritten; if there is no assistant
        // row, nothing changes and nothing is notified.
        for (i in items.indices.reversed()) {
            if (items[i].role == "assistant") {
                val old = items[i]
                // The row is replaced by a copy that keeps role and timestamp and changes only the
                // content.
                items[i] = old.copy(content = content)
                notifyItemChanged(i)
                break
            }
        }
    }

    fun submitList(newItems: List<QaMessageItem>) {
        items.clear()
        items.addAll(newItems)
        // The whole list is swapped, so a full refresh is signalled instead of per-item changes.
        notifyDataSetChanged()
    }

    /** The rows shown (PreparingDotsLoop). */
    val currentList: List<QaMessageItem> get() = items

    /** Sets the newest assistant row's text, as the placeholder's dots (PreparingDotsLoop). */
    fun updateStatusText(text: String) = replaceLastAssistantMessage(text)

    override fun getItemCount(): Int = items.size

    /**
     * Unknown roles fall back to the assistant type, so they get the message layout, but in
     * onBindViewHolder they match neither role branch.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].role) {
            "user" -> TYPE_USER
            "assistant" -> TYPE_ASSISTANT
            "time_header" -> TYPE_TIME_HEADER
            else -> TYPE_ASSISTANT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Margins are given in dp and converted with the screen density; for example, 8 dp at
            // density 2.75 gives 22 px.
            TYPE_TIME_HEADER -> {
                val textView = android.widget.TextView(parent.context).apply {
                    setTextColor(ContextCompat.getColor(parent.context, R.color.text_secondary))
                    setTextSize(11f)
                    gravity = android.view.Gravity.CENTER
                    layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = (8 * resources.displayMetrics.density).toInt()
                        bottomMargin = (4 * resources.displayMetrics.density).toInt()
                    }
                }
                // An anonymous holder is enough, because binding only sets the text of its
                // itemView.
                object : RecyclerView.ViewHolder(textView) {}
            }
            else -> {
                val binding = ItemQaMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                // User and assistant rows share this holder; which card shows is decided in
                // onBindViewHolder.
                MessageViewHolder(this, binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is MessageViewHolder -> {
                val binding = holder.binding
                // Both cards are set visible or gone on every bind, because a recycled holder
                // keeps the visibility of the row it last showed.
                if (item.role == "user") {
                    binding.cardUser.visibility = View.VISIBLE
                    binding.cardAssistant.visibility = View.GONE
                    binding.tvUserMessage.text = item.content
                    binding.tvUserTime.visibility = View.GONE
                } else if (item.role == "assistant") {
                    binding.cardUser.visibility = View.GONE
                    binding.cardAssistant.visibility = View.VISIBLE
                    val raw = com.bumptech.glide.e_2.e(item.content)
                    // Placeholder and error texts never get the AI note
                    val showAiDisclaimer = !raw.contains("准备中请稍等") &&
                        !raw.contains("思考中") &&
                        raw != "系统错误，请重试" &&
                        !raw.contains("当前问答服务异常") &&
                        activity.aiNoteEnabled.value
                    // The space goes in before start is taken, so only the note itself is
                    // recoloured and resized; for example, a 10-character reply gives start 11 and
                    // end 20 for the 9-character note.
                    val content: CharSequence = if (showAiDisclaimer) {
                        val sb = SpannableStringBuilder(raw)
                        sb.append(" ")
                        val start = sb.length
                        sb.append("（内容由Ai生成）")
                        val end = sb.length
                        val color = ContextCompat.getColor(binding.root.context, R.color.text_hint)
                        sb.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // With dip set to true, 12 is read as dp, so the note scales with screen
                        // density.
                        sb.setSpan(AbsoluteSizeSpan(12, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb
                    } else {
                        raw
                    }
                    binding.tvAssistantMessage.text = content
                    // Times are hidden for both roles, so the item timestamp is never displayed
                    // here.
                    binding.tvAssistantTime.visibility = View.GONE
                }
            }
            else -> {
                (holder.itemView as? TextView)?.text = item.content
            }
        }
    }
}
