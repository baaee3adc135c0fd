/*
 * Binds a fixed list of audio files into item_audio_file rows, reusing the ViewHolder declared in
 * AudioFileCategoryFragment. Each bind fills in the name and a meta line of duration, size and a
 * date formatted with the fragment's shared dateFormat, and sends row taps to onItemClick.
 */
package app.recording

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.voice.AudioFileItem
import com.solvenia.vv.R
import com.solvenia.vv.ui.voice.AudioFileCategoryFragment
import com.solvenia.vv.ui.voice.AudioFileCategoryFragment.AudioFileAdapter.ViewHolder
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class AudioFileListAdapter(
    private val fragment: AudioFileCategoryFragment,
    context: Context,
    private val items: List<AudioFileItem>,
    internal val onItemClick: (AudioFileItem) -> Unit
) : RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.fileNameView.text = item.displayName
        // A duration of zero or less gets a placeholder; otherwise it shows whole minutes and the
        // leftover seconds, so 125000 ms gives 2 and 125 % 60 = 5, shown as 2:05.
        val durationText = if (item.durationMs <= 0L) {
            "未知时长"
        } else {
            val minutes = TimeUnit.MILLISECONDS.toMinutes(item.durationMs)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(item.durationMs) % 60
            String.format(Locale.getDefault(), "%d:%02d", minutes, seconds)
        }
        // Sizes use 1024-based units with one decimal in the default locale: 1572864 bytes is 1.5
        // MB, 2048 is 2.0 KB, and 500 stays 500 B.
        val sizeText = when {
            item.sizeBytes <= 0L -> "未知大小"
            item.sizeBytes >= 1024 * 1024 -> String.format(
                Locale.getDefault(),
                "%.1f MB",
                item.sizeBytes / 1024f / 1024f
            )
            item.sizeBytes >= 1024 -> String.format(
                Locale.getDefault(),
                "%.1f KB",
                item.sizeBytes / 1024f
            )
            else -> "${item.sizeBytes} B"
        }
        // dateAddedSec holds seconds, so it is scaled to the milliseconds that Date expects.
        holder.fileMetaView.text = "$durationText · $sizeText · ${fragment.dateFormat.format(Date(item.dateAddedSec * 1000L))}"
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_audio_file, parent, false)
        return ViewHolder(view)
    }

}
