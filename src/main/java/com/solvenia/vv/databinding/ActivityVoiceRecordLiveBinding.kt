package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.solvenia.vv.R
import com.solvenia.vv.ui.voice.LiveWaveView

/** Binding for activity_voice_record_live; its helpers name the hint views two ways. */
class ActivityVoiceRecordLiveBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    private fun <T : View> find(id: Int): T = rootView.findViewById(id)

    val contentView: LinearLayout = rootView
    val tvDuration: TextView = find(R.id.tv_duration)
    val tvQuota: TextView = find(R.id.tv_quota)
    val recordingStatusView: TextView = find(R.id.recording_status_view)
    val liveView: LiveWaveView = find(R.id.live_view)
    val hintLayout: LinearLayout = find(R.id.hint_layout)
    val hintText: TextView = find(R.id.hint_text)
    val btnCloseHint: TextView = find(R.id.btn_close_hint)
    val layoutEmpty: TextView = find(R.id.layout_empty)
    val recyclerTranscription: RecyclerView = find(R.id.recycler_transcription)
    val contentLayout: LinearLayout = find(R.id.content_layout)
    val tvRealtimeText: TextView = find(R.id.tv_realtime_text)
    val btnSpeaker: Button = find(R.id.btn_speaker)
    val btnPause: Button = find(R.id.btn_pause)
    val btnStop: Button = find(R.id.btn_stop)

    // Other names of the same views
    val layoutHint get() = hintLayout
    val tvHint get() = hintText

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityVoiceRecordLiveBinding(
            inflater.inflate(R.layout.activity_voice_record_live, null, false) as LinearLayout)
    }
}
