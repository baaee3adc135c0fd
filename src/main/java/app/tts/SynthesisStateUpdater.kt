/*
 * Applies one of three UI states to the synthesis progress screen, chosen by mode: failure, a hint
 * that the user may leave, or timeout. It updates views, so it must run on the main thread. The
 * failure and timeout branches make the same step and visibility changes and differ only in title,
 * status text and status color.
 */
package app.tts

import android.view.View
import android.view.WindowManager

import com.solvenia.vv.R
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity

class SynthesisStateUpdater(
    private val activity: TextToSpeechSynthesisProgressActivity,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Clearing FLAG_KEEP_SCREEN_ON lets the screen sleep again once synthesis has
                // stopped.
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // Steps 1, 2 and 3 get the same flag patterns in the timeout branch.
                activity.setStepState(1, true, false, false)
                activity.setStepState(2, false, false, true)
                activity.setStepState(3, false, false, false)
                val b = activity.binding
                b.titleText.text = "语音合成(失败)"
                b.spinner.visibility = View.GONE
                b.hintText.visibility = View.GONE
                b.statusText.text = "合成失败，请重试或更换音效"
                // The error color separates failure from timeout, which uses a warning color.
                b.statusText.setTextColor(activity.getColor(R.color.error_red))
                b.progressPanel.visibility = View.GONE
                b.errorPanel.visibility = View.VISIBLE
                b.closeButton.visibility = View.GONE
            }
            1 -> {
                // Mode 1 changes only the hint, leaving the spinner, panels and step states as
                // they are.
                val b = activity.binding
                b.hintText.visibility = View.VISIBLE
                b.hintText.text = "当前过程可以退出，你可以稍后查看进度"
            }
            else -> {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                activity.setStepState(1, true, false, false)
                activity.setStepState(2, false, false, true)
                val b = activity.binding
                b.titleText.text = "语音合成(超时)"
                activity.setStepState(3, false, false, false)
                b.spinner.visibility = View.GONE
                b.hintText.visibility = View.GONE
                b.statusText.text = "合成超时，你可以重试或稍后查看进度"
                b.statusText.setTextColor(activity.getColor(R.color.warning_yellow))
                b.progressPanel.visibility = View.GONE
                b.errorPanel.visibility = View.VISIBLE
                b.closeButton.visibility = View.GONE
            }
        }
    }
}
