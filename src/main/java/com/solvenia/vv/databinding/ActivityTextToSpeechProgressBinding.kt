package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Binding of the audio file progress screen (upload, then recognition), built in code. */
class ActivityTextToSpeechProgressBinding private constructor(private val root: LinearLayout) : ViewBinding {
    private val c = root.context
    val fileNameText = TextView(c).apply { visibility = View.GONE }
    val stageText = TextView(c)
    val statusText = TextView(c)
    val progressIndicator = ProgressBar(c)
    val closeButton = Button(c).apply { text = "关闭" }
    val retryButton = Button(c).apply { text = "重试"; visibility = View.GONE }
    val progressPanel = LinearLayout(c).apply { addView(progressIndicator) }

    init {
        root.orientation = LinearLayout.VERTICAL
        listOf(fileNameText, stageText, statusText, progressPanel, retryButton, closeButton).forEach(root::addView)
    }

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityTextToSpeechProgressBinding(LinearLayout(inflater.context))
    }
}
