package com.solvenia.vv.ui.document

import androidx.recyclerview.widget.RecyclerView

import com.solvenia.vv.databinding.ItemQaMessageBinding

import app.document.analysis.QaMessageAdapter

// 消息ViewHolder
class MessageViewHolder(val host: QaMessageAdapter, val binding: ItemQaMessageBinding) :
    RecyclerView.ViewHolder(binding.root) {
}
