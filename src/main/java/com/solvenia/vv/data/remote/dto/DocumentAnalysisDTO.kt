/*
 * Holds one document analysis tied to a note, with optional file details and report.
 */
package com.solvenia.vv.data.remote.dto

data class DocumentAnalysisDTO(
    val id: Long,
    val noteId: Long,
    val title: String,
    val fileName: String?,
    val fileUrl: String?,
    val fileType: String?,
    val fileSize: Long?,
    val scenario: String?,
    val analysisReport: AnalysisReportDTO?,
    val todoCount: Int,
    val createdAt: String
)
