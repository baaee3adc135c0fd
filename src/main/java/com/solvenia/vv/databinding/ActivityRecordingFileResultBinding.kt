package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.solvenia.vv.R

/**
 * Binding for activity_recording_file_result. The result screen's helpers name some views by the
 * shrinker's letters or by other names; those are getters on one view.
 */
class ActivityRecordingFileResultBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    private fun <T : View> find(id: Int): T = rootView.findViewById(id)

    val btnBack: TextView = find(R.id.btn_back)
    val tvMeetingName: TextView = find(R.id.tv_meeting_name)
    val btnRename: TextView = find(R.id.btn_rename)
    val tvScenario: TextView = find(R.id.tv_scenario)
    val tvRecordingStats: TextView = find(R.id.tv_recording_stats)
    val hintContainer: LinearLayout = find(R.id.hint_container)
    val tvHintSpeaker: TextView = find(R.id.tv_hint_speaker)
    val tvHintEdit: TextView = find(R.id.tv_hint_edit)
    val btnDismissHint: TextView = find(R.id.btn_dismiss_hint)
    val btnAiSummary: TextView = find(R.id.btn_ai_summary)
    val progressLoading: ProgressBar = find(R.id.progress_loading)
    val layoutEmpty: LinearLayout = find(R.id.layout_empty)
    val btnRetry: TextView = find(R.id.btn_retry)
    val rvTranscription: RecyclerView = find(R.id.rv_transcription)
    val btnLoadMore: TextView = find(R.id.btn_load_more)
    val progressLoadMore: ProgressBar = find(R.id.progress_load_more)
    val layoutActions: LinearLayout = find(R.id.layout_actions)
    val btnEdit: TextView = find(R.id.btn_edit)
    val btnShare: TextView = find(R.id.btn_share)
    val btnDownload: TextView = find(R.id.btn_download)
    val btnExport: TextView = find(R.id.btn_export)
    val btnSpeakerDisplayToggle: TextView = find(R.id.btn_speaker_display_toggle)
    val layoutFailed: LinearLayout = find(R.id.layout_failed)
    val btnDiscard: TextView = find(R.id.btn_discard)
    val btnSave: TextView = find(R.id.btn_save)
    val layoutEditBar: LinearLayout = find(R.id.layout_edit_bar)

    // Other names of the same views
    val btnSpeakerToggle get() = btnSpeakerDisplayToggle
    val speakerSwitch get() = btnSpeakerDisplayToggle
    val tvStats get() = tvRecordingStats
    val layoutSaveBar get() = layoutFailed
    val layoutResultContent get() = rvTranscription
    val layoutResultActions get() = layoutActions
    val titleView get() = tvMeetingName
    val b get() = btnDiscard
    val c get() = layoutEditBar
    val e get() = btnRename
    val f get() = btnExport
    val g get() = btnLoadMore
    val h get() = btnRetry
    val i get() = btnSave
    val j get() = btnSpeakerDisplayToggle
    val k get() = layoutFailed
    val m get() = btnBack
    val n get() = btnDownload
    val o get() = btnShare
    val q get() = rvTranscription
    val v get() = tvMeetingName
    val w get() = tvRecordingStats
    val x get() = tvScenario

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityRecordingFileResultBinding(
            inflater.inflate(R.layout.activity_recording_file_result, null, false) as LinearLayout)
    }
}
