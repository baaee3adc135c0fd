/*
 * Shows transcription segments in a RecyclerView, keeping each segment as a string-keyed map
 * rather than a typed object. submitList turns typed segments into maps with the same keys that
 * onBindViewHolder reads back, and setItems replaces the list and redraws it. When showLoadMore is
 * true, one footer row follows the segments and calls onLoadMore when tapped. Binding rebuilds a
 * TranscriptionSegment from each map for the click callbacks. The interactive and sourceType flags
 * are read during binding, so a change reaches existing rows only when they are bound again.
 */
package com.solvenia.vv.ui.voice.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvenia.vv.R
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Every callback is optional; when one is null, the matching click does nothing.
 */
class TranscriptionAdapter(
    internal val onSegmentClick: ((TranscriptionSegment) -> Unit)? = null,
    @Suppress("unused") private val onEditClick: ((TranscriptionSegment) -> Unit)? = null,
    val onSpeakerClick: ((TranscriptionSegment) -> Unit)? = null,
    internal val onLoadMore: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only segment rows; the load-more footer is never stored here and is added by position
     * arithmetic.
     */
    internal val items = mutableListOf<Map<String, Any?>>()

    // true: show the speaker row and allow speaker clicks; false: display-only
    var interactive: Boolean = true

    // Show a load-more item at the end
    var showLoadMore: Boolean = false

    // Data source type; "FILE" hides the time
    var sourceType: String? = null

    /**
     * Replaces the whole list and reports a full data change, so every visible row is rebound.
     */
    fun setItems(list: List<Map<String, Any?>>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * For example, 20 segments with showLoadMore set give 21 rows.
     */
    override fun getItemCount(): Int = items.size + if (showLoadMore) 1 else 0

    override fun getItemViewType(position: Int): Int {
        // Only the slot just past the last segment is the footer: with 20 segments, position 20 is
        // type 1 and positions 0 to 19 are type 0.
        return if (position == items.size && showLoadMore) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_load_more, parent, false)
            // The lambda reads onLoadMore when the footer is clicked, not when the holder is
            // created.
            LoadMoreVH(v, onClick = { onLoadMore?.invoke() })
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_transcription_segment, parent, false)
            VH(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VH) {
            val item = items[position]
            // Missing keys fall back to "?" for the name, empty text and a dark grey color.
            val speakerName = item["speaker_name"]?.toString() ?: "?"
            val text = item["segment_text"]?.toString() ?: ""
            val colorHex = item["speaker_color"]?.toString() ?: "#1F2937"

            // Speaker row is only shown in interactive mode
            if (interactive) {
                holder.speakerRow.visibility = View.VISIBLE
                // Set the speaker color indicator
                try {
                    // parseColor throws on a string it cannot read, such as "#12"; the catch then
                    // hides the indicator instead of failing the bind.
                    val color = android.graphics.Color.parseColor(colorHex)
                    val drawable = android.graphics.drawable.GradientDrawable().apply {
                        shape = android.graphics.drawable.GradientDrawable.OVAL
                        setColor(color)
                    }
                    holder.speakerColorView.background = drawable
                    holder.speakerColorView.visibility = View.VISIBLE
                } catch (e: Exception) {
                    // If color parsing fails, hide the indicator
                    holder.speakerColorView.visibility = View.GONE
                }

                holder.speakerView.text = speakerName
                // Set speaker name text color using the same color
                try {
                    // The color is parsed again so that a failure here falls back on its own,
                    // without depending on the indicator step above.
                    val color = android.graphics.Color.parseColor(colorHex)
                    holder.speakerView.setTextColor(color)
                } catch (e: Exception) {
                    // If color parsing fails, fall back to the default color
                    holder.speakerView.setTextColor(android.graphics.Color.parseColor("#1F2937"))
                }
            } else {
                holder.speakerRow.visibility = View.GONE
            }

            holder.textView.text = text
            // Unified font color for all segments
            holder.textView.setTextColor(android.graphics.Color.parseColor("#1F2937"))

            // FILE type does not show time
            val isFileType = sourceType == "FILE"
            // Every branch sets timeView visibility explicitly, because a recycled holder may
            // still show the previous row's time.
            if (isFileType) {
                holder.timeView.visibility = View.GONE
            } else {
                // start_time: seconds (epoch); show local time HH:mm
                val startSeconds = when (val st = item["start_time"]) {
                    is Number -> st.toLong()
                    else -> 0L
                }
                
                // A start time of zero or less, or one that was not a number, hides the time.
                if (startSeconds > 0) {
                    try {
                        val instant = Instant.ofEpochSecond(startSeconds)
                        // Converts in the device's zone, so 3600 seconds shows "01:00" on a UTC
                        // device and a shifted hour elsewhere.
                        val ldt = LocalDateTime.ofInstant(instant, ZoneId.systemDefault())
                        val hour = ldt.hour
                        val minute = ldt.minute
                        holder.timeView.text = String.format("%02d:%02d", hour, minute)
                        holder.timeView.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        android.util.Log.e("TranscriptionAdapter", "格式化时间失败: startTime=$startSeconds", e)
                        holder.timeView.visibility = View.GONE
                    }
                } else {
                    holder.timeView.visibility = View.GONE
                }
            }

            // Important/todo icons are always hidden
            holder.importantIcon.visibility = View.GONE
            holder.todoIcon.visibility = View.GONE

            // Accepts a numeric id or a numeric string, so "42" becomes 42; anything else becomes
            // 0.
            val segmentId = (item["id"] as? Number)?.toLong() ?: item["id"]?.toString()?.toLongOrNull() ?: 0L
            
            val speakerId = item["speaker_id"]?.toString() ?: ""
            // Non-numeric times and confidence become 0 here, even though the display code above
            // read start_time separately.
            val startTime = (item["start_time"] as? Number)?.toLong() ?: 0L
            val endTime = (item["end_time"] as? Number)?.toLong() ?: 0L
            val confidence = (item["confidence"] as? Number)?.toFloat() ?: 0f
            
            // A new segment is built on each bind and captured by the listeners below, so clicks
            // report this row's current data.
            val segment = TranscriptionSegment(
                id = segmentId,
                speakerId = speakerId,
                speakerName = speakerName,
                speakerColor = colorHex,
                text = text,
                startTime = startTime,
                endTime = endTime,
                confidence = confidence
            )
            
            // Listeners are replaced or cleared on every bind, so a recycled holder never keeps a
            // listener bound to an earlier segment.
            if (interactive) {
                holder.speakerView.setOnClickListener { onSpeakerClick?.invoke(segment) }
                // Speaker color indicator click handler
                holder.speakerColorView.setOnClickListener { onSpeakerClick?.invoke(segment) }
            } else {
                // Disable speaker clicks when not interactive
                holder.speakerView.setOnClickListener(null)
                holder.speakerColorView.setOnClickListener(null)
            }
            // Text clicks stay active even in non-interactive mode.
            holder.textView.setOnClickListener { onSegmentClick?.invoke(segment) }
        } else if (holder is LoadMoreVH) {
            // Nothing to bind; the click is set up in the view holder
        }
    }

    /**
     * Looks up child views once per inflated row, so binding does not search the view tree again.
     */
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        var stableId: Long = 0
        var lastClickTime = 0L
        val speakerRow: View = v.findViewById(R.id.speaker_row)
        val speakerColorView: View = v.findViewById(R.id.viewSpeakerColor)
        val speakerView: TextView = v.findViewById(R.id.tvSpeaker)
        val textView: TextView = v.findViewById(R.id.tvText)
        val timeView: TextView = v.findViewById(R.id.tvTime)
        val importantIcon: ImageView = v.findViewById(R.id.ivImportant)
        val todoIcon: ImageView = v.findViewById(R.id.ivTodo)
    }

    class LoadMoreVH(v: View, onClick: () -> Unit) : RecyclerView.ViewHolder(v) {
        companion object {
            const val VIEW_TYPE_ITEM = 0
        }
        /**
         * The footer's click is set once at creation, which is why binding leaves this holder
         * untouched.
         */
        init { v.setOnClickListener { onClick() } }
    }
    
    /**
     * Uses the same keys that onBindViewHolder reads; the Long and Float fields are stored as
     * boxed numbers, so its Number checks succeed.
     */
    fun submitList(list: List<TranscriptionSegment>) {
        val maps = list.map { segment ->
            mapOf(
                "id" to segment.id,
                "speaker_id" to segment.speakerId,
                "speaker_name" to segment.speakerName,
                "speaker_color" to segment.speakerColor,
                "segment_text" to segment.text,
                "start_time" to segment.startTime,
                "end_time" to segment.endTime,
                "confidence" to segment.confidence
            )
        }
        setItems(maps)
    }
}
