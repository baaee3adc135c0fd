package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Binding of the text edit screen before synthesis, built in code; the submit button also stands as actionButton. */
class ActivityTranscriptionResultEditBinding private constructor(private val root: LinearLayout) : ViewBinding {
    private val c = root.context
    val ivBack = backArrow(c)
    val titleEditText = EditText(c)
    val contentEditText = EditText(c)
    val charCountText = TextView(c)
    val quotaTextView = TextView(c)
    val submitButton = Button(c).apply { text = "下一步" }
    val actionButton get() = submitButton

    init {
        root.orientation = LinearLayout.VERTICAL
        listOf(ivBack, titleEditText, contentEditText, charCountText, quotaTextView, submitButton).forEach(root::addView)
    }

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityTranscriptionResultEditBinding(LinearLayout(inflater.context))
    }
}
