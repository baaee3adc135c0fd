package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout

/** Binding of the membership screen: toolbar, tabs and the pager, built in code. */
class ActivityMembershipBinding private constructor(private val root: LinearLayout) : ViewBinding {
    val toolbar = MaterialToolbar(root.context)
    val tabLayout = TabLayout(root.context)
    val viewPager = ViewPager2(root.context).apply { id = View.generateViewId() }

    init {
        root.orientation = LinearLayout.VERTICAL
        root.addView(toolbar)
        root.addView(tabLayout)
        root.addView(viewPager, LinearLayout.LayoutParams(-1, 0, 1f))
    }

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityMembershipBinding(LinearLayout(inflater.context))
    }
}
