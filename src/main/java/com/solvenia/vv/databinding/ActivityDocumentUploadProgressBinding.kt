package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.solvenia.vv.R

/** Binding for activity_document_upload_progress (the older upload screen, DocumentUploadProgressActivity). */
class ActivityDocumentUploadProgressBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
    val ivBack: ImageView = rootView.findViewById(R.id.iv_back)
    val ivDocumentIcon: ImageView = rootView.findViewById(R.id.iv_document_icon)
    val tvAnalysisType: TextView = rootView.findViewById(R.id.tv_analysis_type)
    val progressBar: ProgressBar = rootView.findViewById(R.id.progress_bar)
    val tvProgressPercentage: TextView = rootView.findViewById(R.id.tv_progress_percentage)
    val tvStatus: TextView = rootView.findViewById(R.id.tv_status)
    val tvStepName: TextView = rootView.findViewById(R.id.tv_step_name)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityDocumentUploadProgressBinding(
            inflater.inflate(R.layout.activity_document_upload_progress, null, false) as LinearLayout
        )
    }
}
