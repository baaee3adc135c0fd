package com.solvenia.vv.databinding

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** The theme's back arrow, 8 dp of padding round it for a finger-sized tap area (the back view of the screens built in code). */
internal fun backArrow(c: Context) = ImageView(c).apply {
    setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    (8 * c.resources.displayMetrics.density).toInt().let { setPadding(it, it, it, it) }
}

/** Binding of the text input screen, built in code; its helpers call some views by other names (getters on one view). */
class ActivityTextToSpeechInputBinding private constructor(private val root: LinearLayout) : ViewBinding {
    private val c = root.context
    val ivBack = backArrow(c)
    val etTitleInput = EditText(c).apply { hint = "标题（选填）" }
    val etTextInput = EditText(c).apply { hint = "请输入要转换的文字" }
    val tvCharCount = TextView(c)
    val tvQuotaRemaining = TextView(c)
    val btnNext = Button(c).apply { text = "下一步" }
    val titleInput get() = etTitleInput
    val textInput get() = etTextInput
    val actionButton get() = btnNext

    init {
        root.orientation = LinearLayout.VERTICAL
        listOf(ivBack, etTitleInput, etTextInput, tvCharCount, tvQuotaRemaining, btnNext).forEach(root::addView)
    }

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityTextToSpeechInputBinding(LinearLayout(inflater.context))
    }
}
