/*
 * Runs one of three UI tasks on the recording activity, chosen by the action code. 0 refreshes
 * quota on the recording and text-to-speech fragments, 1 sets the spacing between tabs, and any
 * other value marks the first tab selected. Branches 1 and the default read the activity's binding
 * when run.
 */
package app.recording

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.voice.VoiceRecordActivity
import kotlinx.coroutines.launch

class TabSetupRunnable(
    private val action: Int,
    private val activity: VoiceRecordActivity
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                // 刷新录音页的Quota
                activity.voiceNoteFragment?.let { fragment ->
                    if (fragment.recorder != null) {
                        fragment.lifecycleScope.launch {
                            fragment.loadVoiceQuota()
                        }
                    }
                }
                // 刷新TTS页的Quota
                activity.textToSpeechFragment?.refreshQuota()
            }
            1 -> {
                // 设置两个标签之间的间隙：各 4dp
                val tabLayout = activity.binding.tabLayout
                for (i in 0 until tabLayout.tabCount) {
                    val tab = tabLayout.getTabAt(i)
                    if (tab != null) {
                        val tabView = tab.view
                        if (tabView != null) {
                            val params = tabView.layoutParams as ViewGroup.MarginLayoutParams
                            // Converts dp to pixels: at density 2.625, 4dp is 10.5 and toInt
                            // truncates it to 10 pixels.
                            val density = activity.resources.displayMetrics.density
                            // Only the first two tabs get a margin, together forming an 8dp gap;
                            // further tabs keep their margins.
                            if (i == 0) {
                                params.marginEnd = (4 * density).toInt() // 左侧标签：右侧 4dp
                            } else if (i == 1) {
                                params.marginStart = (4 * density).toInt() // 右侧标签：左侧 4dp
                            }
                            // Reassigning the params and requesting layout makes the new margins
                            // take effect.
                            tabView.layoutParams = params
                            tabView.requestLayout()
                        }
                    }
                }
            }
            else -> {
                // 初始加载时设置第一个标签为选中状态
                val firstTab = activity.binding.tabLayout.getTabAt(0)
                // Does nothing if there is no first tab or it has no custom view.
                firstTab?.customView?.isSelected = true
            }
        }
    }
}
