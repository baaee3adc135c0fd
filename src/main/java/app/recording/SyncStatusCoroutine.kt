/*
 * Maps a status string to a boolean: only the exact text "已同步" marks the sync tab as synced.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

/**
 * 按同步状态文本通知界面是否已同步
 */
class SyncStatusCoroutine(private val activity: RecordingDetailHostActivity, val status: String) {
    fun run() {
        val isSynced = status == "已同步"
        activity.updateSyncTab(isSynced)
    }
}
