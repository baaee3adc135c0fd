package app.recording

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvenia.vv.R
import com.solvenia.vv.ui.voice.AudioFileCategoryFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 执行 Audio File Category Loader 的独立逻辑。
 */
suspend fun AudioFileCategoryFragment.loadAudioFileCategory(
    root: View?,
    loadingView: View,
    recyclerView: RecyclerView,
    emptyView: View,
    emptyHintView: TextView,
    emptyRetryButton: View,
) {
    // The load runs on IO. The fragment may detach before it returns.
    val audioFiles = withContext(Dispatchers.IO) { AudioFileLoader(this@loadAudioFileCategory)() }
    // Returns before requireContext or getString below, which throw once the fragment is detached.
    if (!isAdded) return
    if (root == null) return

    // The loading view hides whether the list is empty or not.
    loadingView.visibility = View.GONE
    if (audioFiles.isEmpty()) {
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
        val hintText = getString(R.string.audio_pick_empty_hint, sourceCategory.label)
        emptyHintView.text = hintText
        
        emptyRetryButton.visibility = View.VISIBLE
        // Retry restarts the whole load through refreshContent. The listener is replaced on each
        // empty result.
        emptyRetryButton.setOnClickListener {
            refreshContent()
        }
    } else {
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // A new adapter is built per load. Selection goes to the host's onAudioFileSelected.
        recyclerView.adapter =
            AudioFileListAdapter(
                this,
                requireContext(),
                audioFiles
            ) { audioFile ->
                (activity as? AudioPickListener)?.onAudioFileSelected(audioFile.uri)
            }
    }
}
