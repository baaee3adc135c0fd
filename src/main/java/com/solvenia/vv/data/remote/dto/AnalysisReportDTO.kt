/*
 * Carries one report's ID, an optional score and three optional text sections.
 */
package com.solvenia.vv.data.remote.dto

data class AnalysisReportDTO(
    val id: Long,
    val overallScore: Int?,
    val keyPoints: String?,
    val riskWarnings: String?,
    val optimizationSuggestions: String?
)
