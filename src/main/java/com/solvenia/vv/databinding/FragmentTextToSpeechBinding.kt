package com.solvenia.vv.databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.solvenia.vv.R

/** Binding for fragment_text_to_speech (the text-to-speech tab). */
class FragmentTextToSpeechBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    val tvQuotaTextToSpeech: TextView = rootView.findViewById(R.id.tv_quota_text_to_speech)
    val tvUploadFileSizeLimit: TextView = rootView.findViewById(R.id.tv_upload_file_size_limit)
    val fabInputText: ExtendedFloatingActionButton = rootView.findViewById(R.id.fab_input_text)
    val fabUploadAudio: ExtendedFloatingActionButton = rootView.findViewById(R.id.fab_upload_audio)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentTextToSpeechBinding(view)
    }
}
