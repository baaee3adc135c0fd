package com.solvenia.vv.data.repository

import java.io.File

/**
 * 文档仓库接口
 */
interface DocumentRepository {
    
    /**
     * 上传文档
     * @param file 文档文件
     * @param title 可选标题
     * @param scenario 使用场景
     * @param analysisRole 解析角色（默认 READER）
     */
    suspend fun uploadDocument(
        file: File,
        title: String?,
        scenario: String,
        analysisRole: String = "READER"
    ): Result<String>
}
