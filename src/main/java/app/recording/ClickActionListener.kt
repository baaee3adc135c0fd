package app.recording

import android.view.View

/**
 * ClickActionListener
 * Small wrappers that forward the click to the outer callback
 * (time selection in RecordingDetailFragment, load-more in TranscriptionAdapter).
 */
class ClickActionListener(
    private val callback: () -> Unit,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Every kind, including unknown values, invokes the same callback exactly once.
        when (kind) {
            0 -> {
                callback()
            }
            1 -> {
                callback()
            }
            else -> {
                callback()
            }
        }
    }
}
