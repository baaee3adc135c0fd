package com.solvenia.vv.data.api

/**
 * 文档分析请求
 */
data class DocumentAnalyzeRequest(
    val fileId: String,           // 文件ID
    val analysisMode: String      // 分析模式
)
