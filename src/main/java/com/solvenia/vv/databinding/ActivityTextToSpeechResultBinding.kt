package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Binding of the synthesis result screen, built in code: title, text, the player and the action buttons. */
class ActivityTextToSpeechResultBinding private constructor(private val root: LinearLayout) : ViewBinding {
    private val c = root.context
    val ivBack = backArrow(c)
    val tvTitle = TextView(c)
    val btnMore = Button(c).apply { text = "更多" }
    val btnSyncSettings = Button(c).apply { text = "同步设置" }
    val btnSave = Button(c).apply { text = "保存" }
    val tvContent = TextView(c)
    val tvResultText = TextView(c)
    val loadingView = ProgressBar(c).apply { visibility = View.GONE }
    val durationLoading = ProgressBar(c).apply { visibility = View.GONE }
    val durationText = TextView(c)
    val tvPlayTime get() = durationText
    val btnPlay = Button(c).apply { text = "播放" }
    val layoutProgress = LinearLayout(c).apply { visibility = View.GONE; addView(loadingView); addView(durationLoading) }
    val btnDownload = Button(c).apply { text = "下载" }
    val btnEdit = Button(c).apply { text = "编辑" }

    init {
        root.orientation = LinearLayout.VERTICAL
        listOf(ivBack, tvTitle, btnMore, btnSyncSettings, btnSave, tvContent, tvResultText, layoutProgress, durationText, btnPlay, btnDownload, btnEdit)
            .forEach(root::addView)
    }

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityTextToSpeechResultBinding(LinearLayout(inflater.context))
    }
}
