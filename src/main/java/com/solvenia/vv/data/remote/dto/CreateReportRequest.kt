package com.solvenia.vv.data.remote.dto

/**
 * DTO for creating a report
 * 
 * @param contentType - Type of content being reported
 * @param contentId - ID of the content being reported
 * @param problemType - Type of problem
 * @param description - Detailed description of the problem
 * @param contactInfo - User's contact information
 */
data class CreateReportRequest(
    val contentType: String? = null,
    val contentId: Long? = null,
    val problemType: String,
    val description: String?,
    val contactInfo: String
)
