package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar

/** Binding of the cashier screen: toolbar, product name and amount, and the cashier WebView, built in code. */
class ActivityPaymentBinding private constructor(private val root: LinearLayout) : ViewBinding {
    val toolbar = MaterialToolbar(root.context)
    val textProductName = TextView(root.context)
    val textAmount = TextView(root.context)
    val webView = WebView(root.context)

    init {
        root.orientation = LinearLayout.VERTICAL
        root.addView(toolbar)
        root.addView(textProductName)
        root.addView(textAmount)
        root.addView(webView, LinearLayout.LayoutParams(-1, 0, 1f))
    }

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityPaymentBinding(LinearLayout(inflater.context))
    }
}
