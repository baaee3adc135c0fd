package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.solvenia.vv.R

/** Binding for activity_document_qa. */
class ActivityDocumentQaBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
    val tvWarning: TextView = rootView.findViewById(R.id.tv_warning)
    val rvMessages: RecyclerView = rootView.findViewById(R.id.rv_messages)
    val loadingView: View = rootView.findViewById(R.id.loading_view)
    val etQuestion: EditText = rootView.findViewById(R.id.et_question)
    val btnSend: Button = rootView.findViewById(R.id.btn_send)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityDocumentQaBinding(
            inflater.inflate(R.layout.activity_document_qa, null, false) as LinearLayout
        )
    }
}
