package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.solvenia.vv.R

/** Binding for activity_voice_record (the recording / text-to-speech tabs). */
class ActivityVoiceRecordBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    val tabLayout: TabLayout = rootView.findViewById(R.id.tab_layout)
    val viewPager: ViewPager2 = rootView.findViewById(R.id.view_pager)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityVoiceRecordBinding(
            inflater.inflate(R.layout.activity_voice_record, null, false) as LinearLayout)
    }
}
