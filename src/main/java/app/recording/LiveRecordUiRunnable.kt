/*
 * Runs one of three view updates on the activity, chosen by the kind given at construction. It
 * touches views, so it must run on the main thread.
 */
package app.recording

import android.view.View
import android.widget.HorizontalScrollView
import androidx.core.content.ContextCompat
import com.solvenia.vv.R
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

/**
 * LiveRecordUiRunnable
 * Posted UI updates for VoiceRecordLiveActivity.
 * kind=0 -> binding.liveView.refresh()
 * kind=1 -> binding.contentLayout.parent.fullScroll(View.FOCUS_RIGHT)
 * else  -> hide binding.hintLayout if binding.hintText shows the sensitive-info warning, and show the editing hint again.
 */
class LiveRecordUiRunnable(private val activity: VoiceRecordLiveActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> activity.binding.liveView.refresh()
            // If contentLayout's parent is not a HorizontalScrollView, as? yields null and nothing
            // scrolls.
            1 -> (activity.binding.contentLayout.parent as? HorizontalScrollView)?.fullScroll(View.FOCUS_RIGHT)
            else -> {
                if (activity.binding.hintLayout.visibility == View.VISIBLE) {
                    // Only this exact warning text is cleared; any other hint shown in hintLayout
                    // stays visible.
                    if (activity.binding.hintText.text == "请注意内容可能包含敏感信息") {
                        activity.binding.hintLayout.visibility = View.GONE
                        activity.binding.hintLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                        // Text and colour are reset here, so the next time hintLayout is shown it
                        // carries the editing hint that fits speakerEnabled.
                        activity.binding.hintText.text = if (activity.speakerEnabled) "点击人物更改备注，双击可修改内容" else "双击可修改内容"
                        activity.binding.hintText.setTextColor(ContextCompat.getColor(activity, R.color.warning_orange))
                    }
                }
            }
        }
    }
}
