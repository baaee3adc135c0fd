package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.solvenia.vv.R

/** Binding for dialog_video_link_import. */
class DialogVideoLinkImportBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
    val etLink: EditText = rootView.findViewById(R.id.et_link)
    val cbCopyright: CheckBox = rootView.findViewById(R.id.cb_copyright)
    val btnCancel: TextView = rootView.findViewById(R.id.btn_cancel)
    val btnSubmit: TextView = rootView.findViewById(R.id.btn_submit)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            DialogVideoLinkImportBinding(inflater.inflate(R.layout.dialog_video_link_import, null, false) as LinearLayout)
    }
}
