package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.solvenia.vv.R

/** Binding for dialog_document_quota_insufficient. */
class DialogDocumentQuotaInsufficientBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
    val ivIcon: ImageView = rootView.findViewById(R.id.iv_icon)
    val tvTitle: TextView = rootView.findViewById(R.id.tv_title)
    val tvContent: TextView = rootView.findViewById(R.id.tv_content)
    val btnClose: Button = rootView.findViewById(R.id.btn_close)
    val btnAddQuota: Button = rootView.findViewById(R.id.btn_add_quota)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = DialogDocumentQuotaInsufficientBinding(
            inflater.inflate(R.layout.dialog_document_quota_insufficient, null, false) as LinearLayout
        )
    }
}
