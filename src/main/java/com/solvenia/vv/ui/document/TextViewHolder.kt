package com.solvenia.vv.ui.document

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

// 简化的TextViewHolder
class TextViewHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView)
