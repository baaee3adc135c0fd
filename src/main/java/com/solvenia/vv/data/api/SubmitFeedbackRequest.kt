/*
 * Carries the text content of a feedback submission as its only field.
 */
package com.solvenia.vv.data.api

data class SubmitFeedbackRequest(
    val content: String
)
