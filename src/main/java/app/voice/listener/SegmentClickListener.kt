/*
 * Forwards a click on a transcription segment view to the adapter's onSegmentClick with the bound
 * segment, whatever the position; a null callback makes the click do nothing.
 */
package app.voice.listener

import android.view.View
import com.solvenia.vv.ui.voice.adapter.TranscriptionAdapter
import com.solvenia.vv.ui.voice.model.TranscriptionSegment

class SegmentClickListener(val adapter: TranscriptionAdapter, val segment: TranscriptionSegment, val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (position) {
            0 -> adapter.onSegmentClick?.let { it(segment) }
            else -> adapter.onSegmentClick?.let { it(segment) }
        }
    }
}
