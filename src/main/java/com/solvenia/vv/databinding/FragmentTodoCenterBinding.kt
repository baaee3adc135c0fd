package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

/** Binding of the to-do centre: add button, tabs, pager and quick-add button, built in code. */
class FragmentTodoCenterBinding private constructor(private val root: LinearLayout) : ViewBinding {
    val ivAddTodo = ImageView(root.context)
    val tabLayout = TabLayout(root.context)
    val viewPager = ViewPager2(root.context).apply { id = View.generateViewId() }
    val fabQuickAdd = FloatingActionButton(root.context)

    init {
        root.orientation = LinearLayout.VERTICAL
        root.addView(ivAddTodo)
        root.addView(tabLayout)
        root.addView(viewPager, LinearLayout.LayoutParams(-1, 0, 1f))
        root.addView(fabQuickAdd)
    }

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentTodoCenterBinding(LinearLayout(inflater.context)).also { if (attachToParent) parent?.addView(it.root) }
    }
}
