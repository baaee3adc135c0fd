/*
 * Renders chat messages in a RecyclerView through ListAdapter, which diffs each submitted list
 * with ChatMessageDiffCallback and rebinds only the rows that changed. Every holder receives the
 * click callback given to the adapter and fills speaker, time, content, a speaker colour and a
 * key-point tag from one ChatMessage.
 */
package com.solvenia.vv.ui.notes

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.solvenia.vv.R
import com.solvenia.vv.data.model.ChatMessage
import com.solvenia.vv.databinding.ItemChatMessageBinding
import notes.ChatMessageDiffCallback

class ChatAdapter(
    private val onMessageClick: (ChatMessage) -> Unit
) : ListAdapter<ChatMessage, ChatAdapter.ChatViewHolder>(ChatMessageDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val binding = ItemChatMessageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // The callback goes into each holder so a tap can report the message bound there.
        return ChatViewHolder(binding, onMessageClick)
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ChatViewHolder(
        private val binding: ItemChatMessageBinding,
        internal val onMessageClick: (ChatMessage) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(message: ChatMessage) {
            binding.tvSpeaker.text = message.speaker
            binding.tvTimestamp.text = message.timestamp

            // 根据说话人设置颜色
            val speakerColor = when (message.speakerColor) {
                "blue" -> ContextCompat.getColor(binding.root.context, R.color.primary_blue)
                "orange" -> ContextCompat.getColor(binding.root.context, R.color.orange)
                "purple" -> ContextCompat.getColor(binding.root.context, R.color.purple)
                "green" -> ContextCompat.getColor(binding.root.context, R.color.green)
                else -> ContextCompat.getColor(binding.root.context, R.color.gray_dark)
            }
            // Only the four listed colour names map to app colours; any other name falls back to
            // gray_dark.
            binding.tvSpeaker.setBackgroundColor(speakerColor)

            // The key-point tag below is GONE rather than INVISIBLE for ordinary messages, so it
            // takes no space in the row.
            binding.tvMessage.text = message.content

            // 关键观点标签
            binding.tvKeyPoint.visibility = if (message.isKeyPoint) android.view.View.VISIBLE else android.view.View.GONE

            // 点击消息
            binding.root.setOnClickListener {
                // The listener is replaced on every bind, so a recycled row reports the message it
                // shows now, not one it showed before.
                onMessageClick(message)
            }
        }
    }
}
