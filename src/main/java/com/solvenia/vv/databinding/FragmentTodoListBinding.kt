package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding

/** Binding of a to-do list page: the list inside a pull-to-refresh, built in code. */
class FragmentTodoListBinding private constructor(val swipeRefresh: SwipeRefreshLayout) : ViewBinding {
    val rvTodos = RecyclerView(swipeRefresh.context).also { swipeRefresh.addView(it) }

    override fun getRoot(): SwipeRefreshLayout = swipeRefresh

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentTodoListBinding(SwipeRefreshLayout(inflater.context)).also { if (attachToParent) parent?.addView(it.root) }
    }
}
