/*
 * Labels tabs for a TabLayoutMediator: position 0 gets a fixed summary label, and every other
 * position is handed to the host activity's updateSyncTabText along with the enabled flag.
 */
package app.recording

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

// The host is the detail activity (tab strategy).
internal class DetailTabConfigurator private constructor(
    private val host: Any,
    private val enabled: Boolean,
) : TabLayoutMediator.TabConfigurationStrategy {
    /**
     * Instances built through this constructor hold a RecordingDetailHostActivity, which the cast
     * in onConfigureTab relies on.
     */
    constructor(host: RecordingDetailHostActivity, enabled: Boolean) : this(host as Any, enabled)

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val activity = host as RecordingDetailHostActivity
        if (position == 0) {
            tab.text = "智能摘要"
        } else {
            activity.updateSyncTabText(tab, enabled)
        }
    }
}
