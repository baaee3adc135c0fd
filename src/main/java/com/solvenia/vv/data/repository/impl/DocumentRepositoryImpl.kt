/*
 * Uploads a local file as a multipart part, together with the title, scenario and role, and turns
 * the server reply into a Result that holds the new note id. The API service is resolved through
 * Koin on first use. Exceptions thrown while the request is built or sent come back as
 * Result.failure rather than propagating.
 */
package com.solvenia.vv.data.repository.impl

import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.repository.DocumentRepository
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.File

/**
 * 文档仓库实现
 *
 * 通过 Retrofit 调用服务端接口，上传文档并创建分析任务。
 */
class DocumentRepositoryImpl : DocumentRepository, KoinComponent {

    /**
     * Resolved lazily from the Koin container on first access, so a QuickNoteApiService binding
     * must be registered before uploadDocument runs.
     */
    private val apiService: QuickNoteApiService by inject()

    /**
     * 上传文档并创建分析任务
     *
     * @param file 要上传的文件
     * @param title 文档标题
     * @param scenario 分析场景
     * @param analysisRole 分析角色
     */
    override suspend fun uploadDocument(
        file: File,
        title: String?,
        scenario: String,
        analysisRole: String
    ): Result<String> {
        return try {
            // 根据文件扩展名确定 MIME 类型
            val mimeType = when (file.extension.lowercase()) {
                "pdf" -> "application/pdf"
                "doc" -> "application/msword"
                "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                "txt" -> "text/plain"
                else -> "application/octet-stream"
            }

            // The extension is lowercased before matching, so "Report.PDF" gets application/pdf.
            // Any unknown extension falls back to application/octet-stream, which is a valid type,
            // so the media type is never null here.
            val requestBody = file.asRequestBody(mimeType.toMediaTypeOrNull())
            // The file is sent under the form field "file", with the local file name as the
            // filename.
            val filePart = MultipartBody.Part.createFormData(
                "file",
                file.name,
                requestBody
            )

            val response = apiService.createDocumentAnalysis(
                title = title,
                scenario = scenario,
                role = analysisRole,
                file = filePart
            )

            // 服务器返回 HTTP 200，但 body 中 code 字段可能非 200
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // Success needs both code 200 inside the body and non-null data. For example, HTTP
                // 200 with a body code of 401 gives a failure that carries the body message.
                if (body.code == 200 && body.data != null) {
                    Result.success(body.data.noteId)
                } else {
                    Result.failure(Exception("上传失败: ${body.message}"))
                }
            } else {
                // A non-2xx status or a missing body ends here, and the message carries the HTTP
                // status, for example 500.
                Result.failure(Exception("上传失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            // Network errors and errors reading the file are wrapped here instead of being thrown
            // to the caller.
            Result.failure(e)
        }
    }
}
