package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.solvenia.vv.R

/** Binding for activity_document_analysis_progress. */
class ActivityDocumentAnalysisProgressBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
    val tvFileName: TextView = rootView.findViewById(R.id.tv_file_name)
    val loadingIndicator: ProgressBar = rootView.findViewById(R.id.loading_indicator)
    val tvStatus: TextView = rootView.findViewById(R.id.tv_status)
    val progressText: TextView = rootView.findViewById(R.id.progress_text)
    val btnPrimary: Button = rootView.findViewById(R.id.btn_primary)
    val btnSecondary: Button = rootView.findViewById(R.id.btn_secondary)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityDocumentAnalysisProgressBinding(
            inflater.inflate(R.layout.activity_document_analysis_progress, null, false) as LinearLayout
        )
    }
}
