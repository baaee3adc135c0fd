package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.solvenia.vv.R

/** Binding for item_chat_message. */
class ItemChatMessageBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
    val tvSpeaker: TextView = rootView.findViewById(R.id.tv_speaker)
    val tvTimestamp: TextView = rootView.findViewById(R.id.tv_timestamp)
    val tvMessage: TextView = rootView.findViewById(R.id.tv_message)
    val tvKeyPoint: TextView = rootView.findViewById(R.id.tv_key_point)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) = ItemChatMessageBinding(
            inflater.inflate(R.layout.item_chat_message, parent, attachToParent) as LinearLayout
        )
    }
}
