package com.solvenia.vv.data.model

data class QaHistoryPair(
    val question: String,
    val answer: String
)
