/*
 * Starts summary regeneration in the background unless shouldRegenerateSummary returns true, in
 * which case a toast asks the user to wait for the current task.
 */
package app.recording

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.launch

internal suspend fun confirmAction(activity: RecordingDetailHostActivity, forceRegenerate: Boolean) {
        if (activity.shouldRegenerateSummary()) {
            Toast.makeText(activity, "请等待当前任务结束后再操作", 0).show()
            return
        }
        // The launch is tied to the activity's lifecycle scope, so this function returns at once
        // without waiting for regenerateSummary.
        activity.lifecycleScope.launch {
            activity.regenerateSummary(forceRegenerate)
        }
    }
