package androidx.constraintlayout.helper.widget

import androidx.recyclerview.widget.RecyclerView
import com.solvenia.vv.ui.voice.adapter.TranscriptionAdapter

// The delayed single tap of a transcript row (ClickHandler's double-tap check): no second tap came, so the pending tap ends.
class a_2(private val holder: RecyclerView.ViewHolder, private val kind: Int) : Runnable {
    override fun run() {
        (holder as TranscriptionAdapter.VH).lastClickTime = 0L
    }
}
