/*
 * Holds three optional texts from a risk check, all null by default, printed by toString under the
 * name Result.
 */
package com.solvenia.vv.service

/**
 * 风险评估结果
 */
data class RiskAssessmentResult(
    val riskLevel: String? = null,
    val riskDetails: String? = null,
    val sensitiveKeywords: String? = null
) {
    override fun toString(): String =
        "Result(riskLevel=$riskLevel, riskDetails=$riskDetails, sensitiveKeywords=$sensitiveKeywords)"
}
