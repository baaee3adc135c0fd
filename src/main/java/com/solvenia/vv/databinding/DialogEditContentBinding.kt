package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.solvenia.vv.R

/** Binding for dialog_edit_content. */
class DialogEditContentBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
    val tvTitle: TextView = rootView.findViewById(R.id.tv_title)
    val editContent: EditText = rootView.findViewById(R.id.edit_content)
    val btnCancel: TextView = rootView.findViewById(R.id.btn_cancel)
    val btnSave: TextView = rootView.findViewById(R.id.btn_save)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            DialogEditContentBinding(inflater.inflate(R.layout.dialog_edit_content, null, false) as LinearLayout)
    }
}
