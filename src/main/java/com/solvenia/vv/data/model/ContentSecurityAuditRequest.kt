package com.solvenia.vv.data.model

/**
 * 内容安全审核上报（实时语音按 resourceType 上报，文档问答按 sceneType 上报）
 */
data class ContentSecurityAuditRequest(
    val resourceType: String? = null,
    val resourceContent: String? = null,
    val sceneType: String? = null,
    val challengeId: String? = null,
    val riskLevel: String,
    val sensitiveKeywords: String? = null,
    val riskDetails: String? = null,
    val riskKeywords: String? = null,
    val riskReason: String? = null
)
