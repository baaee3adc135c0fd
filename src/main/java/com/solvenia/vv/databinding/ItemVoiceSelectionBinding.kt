package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.card.MaterialCardView

/** Binding of one voice in the voice list, built in code: icon, name, details and the preview button. */
class ItemVoiceSelectionBinding private constructor(private val root: MaterialCardView) : ViewBinding {
    private val c = root.context
    val llItemContent = LinearLayout(c)
    val ivVoiceIcon = ImageView(c)
    val tvVoiceName = TextView(c)
    val tvVoiceDetails = TextView(c)
    val btnPreview = Button(c)
    val progressPreview = ProgressBar(c)

    init {
        root.layoutParams = ViewGroup.LayoutParams(-1, -2)
        listOf(ivVoiceIcon, tvVoiceName, tvVoiceDetails, btnPreview, progressPreview).forEach(llItemContent::addView)
        root.addView(llItemContent)
    }

    override fun getRoot(): MaterialCardView = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemVoiceSelectionBinding(MaterialCardView(inflater.context)).also { if (attach) parent?.addView(it.root) }
    }
}
