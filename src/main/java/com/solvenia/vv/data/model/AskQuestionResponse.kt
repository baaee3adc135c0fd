package com.solvenia.vv.data.model

data class AskQuestionResponse(
    val answer: String?
)
