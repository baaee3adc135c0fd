package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

/** Tells RecordingDetailHostActivity whether the given status means "synced". */
internal class SyncedStateUpdater(
    private val activity: RecordingDetailHostActivity,
    private val noteId: String
) {
    internal suspend fun run() {
        // This is an exact string match, so any other status, including empty, marks the tab
        // unsynced.
        return activity.updateSyncTab(noteId == "已同步")
    }
}
