package app.recording

import android.app.Dialog
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.launch

/** After the export gate: downloads the note's summary document, then opens or shares it. */
class ResultBridge(private val activity: RecordingDetailHostActivity, private val isShare: Boolean, private val noteId: String) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch { activity.downloadSummary(isShare, Dialog(activity)) }
    }
}
