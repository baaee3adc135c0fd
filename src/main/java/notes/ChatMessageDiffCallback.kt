package notes

import androidx.recyclerview.widget.DiffUtil
import com.solvenia.vv.data.model.ChatMessage

class ChatMessageDiffCallback : DiffUtil.ItemCallback<ChatMessage>() {
    /**
     * Rows are matched by id, and their contents are compared with equals.
     */
    override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage) =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage) =
        oldItem == newItem
}
