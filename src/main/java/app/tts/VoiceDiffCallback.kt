/*
 * Lets RecyclerView diffing match voice items by voiceId and redraw a row only when equals reports
 * a change.
 */
package app.tts

import androidx.recyclerview.widget.DiffUtil

class VoiceDiffCallback : DiffUtil.ItemCallback<VoiceItem>() {
    override fun areItemsTheSame(oldItem: VoiceItem, newItem: VoiceItem) =
        oldItem.voiceId == newItem.voiceId

    override fun areContentsTheSame(oldItem: VoiceItem, newItem: VoiceItem) =
        oldItem == newItem
}
