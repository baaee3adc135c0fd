package com.solvenia.vv.ui.voice

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The live screen's level strip: redrawn on each refresh while recording. */
class LiveWaveView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun refresh() = invalidate()
}
