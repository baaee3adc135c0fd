package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.solvenia.vv.R

/** Binding for activity_recording_file_progress. */
class ActivityRecordingFileProgressBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
    val fileName: TextView = rootView.findViewById(R.id.tv_file_name)
    val loadingContainer: ProgressBar = rootView.findViewById(R.id.loading_container)
    val tvStatus: TextView = rootView.findViewById(R.id.tv_status)
    val errorContainer: TextView = rootView.findViewById(R.id.error_container)
    val btnRetry: Button = rootView.findViewById(R.id.btn_retry)
    val btnUpgrade: Button = rootView.findViewById(R.id.btn_upgrade)
    val btnBackHome: Button = rootView.findViewById(R.id.btn_back_home)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityRecordingFileProgressBinding(
            inflater.inflate(R.layout.activity_recording_file_progress, null, false) as LinearLayout
        )
    }
}
