package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.solvenia.vv.R

/** Binding for fragment_voice_note (the recording tab). */
class FragmentVoiceNoteBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    private fun <T : View> find(id: Int): T = rootView.findViewById(id)

    val tvQuotaRecording: TextView = find(R.id.tv_quota_recording)
    val tvRecordingDurationLimit: TextView = find(R.id.tv_recording_duration_limit)
    val tvQuotaVoiceFile: TextView = find(R.id.tv_quota_voice_file)
    val tvRecordingFileLimits: TextView = find(R.id.tv_recording_file_limits)
    val btnScenarioMeeting: Button = find(R.id.btn_scenario_meeting)
    val btnScenarioClass: Button = find(R.id.btn_scenario_class)
    val btnScenarioInterview: Button = find(R.id.btn_scenario_interview)
    val btnScenarioMemo: Button = find(R.id.btn_scenario_memo)
    val btnScenarioLecture: Button = find(R.id.btn_scenario_lecture)
    val btnScenarioGeneral: Button = find(R.id.btn_scenario_general)
    val btnUploadAudio: Button = find(R.id.btn_upload_audio)
    val fabRecord: FloatingActionButton = find(R.id.fab_record)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentVoiceNoteBinding(
            inflater.inflate(R.layout.fragment_voice_note, parent, attach) as LinearLayout)
    }
}
