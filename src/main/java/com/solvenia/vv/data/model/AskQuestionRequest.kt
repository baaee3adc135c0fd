package com.solvenia.vv.data.model

data class AskQuestionRequest(
    val question: String,
    val history: List<QaHistoryPair>? = null
)
