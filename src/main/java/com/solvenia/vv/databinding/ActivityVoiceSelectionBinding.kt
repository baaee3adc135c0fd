package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.chip.ChipGroup
import com.google.android.material.tabs.TabLayout

/** Binding of the voice choice screen, built in code: tabs, dialect chips, the two voice lists and the start button. */
class ActivityVoiceSelectionBinding private constructor(private val root: LinearLayout) : ViewBinding {
    private val c = root.context
    val ivBack = backArrow(c)
    val tabLayout = TabLayout(c)
    val chipGroupDialect = ChipGroup(c)
    val hsvDialect = HorizontalScrollView(c).apply { addView(chipGroupDialect) }
    val layoutDialect = LinearLayout(c).apply { addView(hsvDialect) }
    val scrollDialect get() = hsvDialect
    val rvCommercial = RecyclerView(c).apply { layoutManager = LinearLayoutManager(c) }
    val rvEntertainment = RecyclerView(c).apply { layoutManager = LinearLayoutManager(c) }
    val loadingView = ProgressBar(c)
    val btnStartSynthesis = Button(c).apply { text = "开始合成" }

    init {
        root.orientation = LinearLayout.VERTICAL
        listOf(ivBack, tabLayout, layoutDialect, loadingView, rvCommercial, rvEntertainment, btnStartSynthesis).forEach(root::addView)
    }

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityVoiceSelectionBinding(LinearLayout(inflater.context))
    }
}
