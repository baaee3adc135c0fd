package com.solvenia.vv.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * 文档分析结果（创建、上传和查询详情共用）
 */
@Parcelize
data class DocumentAnalysisResponse(
    val noteId: String,
    val title: String?,
    val fileName: String?,
    val fileUrl: String?,
    val fileType: String?,
    val fileSize: Long?,
    val scenario: String?,
    val summary: String?,
    val analysisStatus: String?,
    val analysisRole: String?,
    val analysisError: String?,
    val analysisReport: AnalysisReport?,
    val analysisStartedAt: String?,
    val analysisCompletedAt: String?,
    val startTime: String?,
    val endTime: String?,
    val todoCount: Int,
    val transcriptionSyncStatus: String?,
    val createdAt: String?,
    val sections: List<AnalysisSection>? = null,
    val detectedScenario: String? = null,
    val id: String? = null
) : Parcelable {
    @Parcelize
    data class AnalysisReport(
        val overallScore: Int?,
        val extraData: Map<String, @RawValue Any?>?
    ) : Parcelable
}
