package app.recording

import android.view.View
import androidx.constraintlayout.motion.widget.a_2
import com.solvenia.vv.ui.voice.RecordingDetailFragment

/**
 * Type 0 shows the running indicator; any other value posts a scroll action to the scroll view.
 */
class RecordingDetailRunnable(private val fragment: RecordingDetailFragment, private val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                // The indicator is shown only while attached, with a view (binding throws without one), and the status is "running".
                if (fragment.isAdded && fragment.view != null &&
                    fragment.viewModel.statusLive.value == "running"
                ) {
                    fragment.binding.runningIndicator.visibility = View.VISIBLE
                }
            }
            else -> {
                val scrollView = fragment.view?.let { fragment.binding.scrollView }
                scrollView?.post(a_2(fragment, scrollView, 18))
            }
        }
    }
}
