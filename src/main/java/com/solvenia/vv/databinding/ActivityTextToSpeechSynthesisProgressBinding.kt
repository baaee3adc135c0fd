package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Binding of the synthesis progress screen, built in code: three steps, status texts, the progress and error panels. */
class ActivityTextToSpeechSynthesisProgressBinding private constructor(private val root: LinearLayout) : ViewBinding {
    private val c = root.context
    val titleText = TextView(c).apply { text = "语音合成" }
    val steps = List(3) { TextView(c) }
    val spinner = ProgressBar(c)
    val statusText = TextView(c)
    val cancelHint = TextView(c).apply { visibility = View.GONE }
    val hintText = TextView(c).apply { visibility = View.GONE }
    val closeButton = Button(c).apply { text = "关闭" }
    val progressPanel = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL; addView(spinner); addView(closeButton) }
    val editButton = Button(c).apply { text = "修改文字" }
    val retryButton = Button(c).apply { text = "重试" }
    val errorPanel = LinearLayout(c).apply { visibility = View.GONE; addView(editButton); addView(retryButton) }

    init {
        root.orientation = LinearLayout.VERTICAL
        (listOf(titleText) + steps + listOf(statusText, cancelHint, hintText, progressPanel, errorPanel)).forEach(root::addView)
    }

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityTextToSpeechSynthesisProgressBinding(LinearLayout(inflater.context))
    }
}
