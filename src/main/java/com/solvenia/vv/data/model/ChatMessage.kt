package com.solvenia.vv.data.model

/** One line of a meeting shown as a chat (ui.notes.NoteDetailActivity, ChatAdapter). */
data class ChatMessage(
    val id: Int,
    val speaker: String,
    val speakerColor: String,
    val timestamp: String,
    val content: String,
    val isKeyPoint: Boolean
)
