package app.recording

import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.launch

/** After the export gate: offers the note's downloads (summary, transcript, source recording), then opens or shares the one chosen. */
class ResultBridge(private val activity: RecordingDetailHostActivity, private val isShare: Boolean, private val noteId: String) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch { DownloadOptionsLoader(activity, isShare).load() }
    }
}
