package com.solvenia.vv.data.api

import com.solvenia.vv.data.model.AppVersionConfig
import com.solvenia.vv.data.model.AskQuestionRequest
import com.solvenia.vv.data.model.AskQuestionResponse
import com.solvenia.vv.data.model.ContentSecurityAuditRequest
import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.OssUploadToken
import com.solvenia.vv.data.model.QaHistoryItem
import com.solvenia.vv.data.model.QaSessionInitResponse
import com.solvenia.vv.data.model.SecureConfigRequest
import com.solvenia.vv.data.model.TodoItem
import com.solvenia.vv.data.model.User
import com.solvenia.vv.data.model.VoiceRecordingResponse
import com.solvenia.vv.data.remote.dto.AliyunTokenResponse
import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.remote.dto.CommercialVoiceDTO
import com.solvenia.vv.data.remote.dto.CreateFolderRequest
import com.solvenia.vv.data.remote.dto.CreatePaymentRequest
import com.solvenia.vv.data.remote.dto.CreateReportRequest
import com.solvenia.vv.data.remote.dto.CreateTextToSpeechRequest
import com.solvenia.vv.data.remote.dto.CreateTodoRequest
import com.solvenia.vv.data.remote.dto.DeviceInfoRequest
import com.solvenia.vv.data.remote.dto.EventReportRequest
import com.solvenia.vv.data.remote.dto.EntertainmentVoiceDTO
import com.solvenia.vv.data.remote.dto.FolderDTO
import com.solvenia.vv.data.remote.dto.LoginRequest
import com.solvenia.vv.data.remote.dto.LoginResponse
import com.solvenia.vv.data.remote.dto.LogoutRequest
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.data.remote.dto.NoteListItemDTO
import com.solvenia.vv.data.remote.dto.PageResponse
import com.solvenia.vv.data.remote.dto.QuotaInfoDTO
import com.solvenia.vv.data.remote.dto.RecordingFileTranscriptionDTO
import com.solvenia.vv.data.remote.dto.ReportDTO
import com.solvenia.vv.data.remote.dto.SelectVoiceRequest
import com.solvenia.vv.data.remote.dto.SendCodeResponse
import com.solvenia.vv.data.remote.dto.SsmlConfigDTO
import com.solvenia.vv.data.remote.dto.TextToSpeechQuotaCheckResponse
import com.solvenia.vv.data.remote.dto.TextToSpeechRecordDTO
import com.solvenia.vv.data.remote.dto.TodoGroupDTO
import com.solvenia.vv.data.remote.dto.TodoItemDTO
import com.solvenia.vv.data.remote.dto.TtsRiskCheckResponse
import com.solvenia.vv.data.remote.dto.UpdateFolderOrderRequest
import com.solvenia.vv.data.remote.dto.UpdateNoteFolderRequest
import com.solvenia.vv.data.remote.dto.UpdateNoteRequest
import com.solvenia.vv.data.remote.dto.UpdateTodoRequest
import com.solvenia.vv.data.remote.dto.UserInfoDTO
import com.solvenia.vv.data.remote.dto.VoicePreviewResponse
import com.solvenia.vv.data.remote.dto.WeChatLoginRequest
import com.solvenia.vv.ui.voice.model.TranscriptionSegment

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 语音速记 API 接口
 */
interface QuickNoteApiService {

    // ==================== 认证相关 ====================

    /**
     * 发送验证码
     */
    @POST("v2/auth/send-code")
    suspend fun sendVerificationCode(@Body request: SendCodeRequest): Response<ApiResponse<SendCodeResponse>>

    /**
     * 验证码登录
     */
    @POST("v2/auth/login")
    suspend fun loginWithCode(@Body request: LoginRequest): Response<ApiResponse<LoginResponse>>

    /**
     * 易盾登录（一键登录）
     */
    @POST("v2/auth/yidun-login")
    suspend fun loginWithYidun(@Body request: YidunLoginRequest): Response<ApiResponse<LoginResponse>>

    /**
     * 微信登录
     */
    @POST("v2/auth/wechat-login")
    suspend fun loginWithWeChat(@Body request: WeChatLoginRequest): Response<ApiResponse<LoginResponse>>

    /**
     * 退出登录
     */
    @POST("v2/auth/logout")
    suspend fun logout(@Body request: LogoutRequest? = LogoutRequest(null, null)): Response<ApiResponse<Unit>>

    // ==================== 用户相关 ====================

    /**
     * 获取当前登录用户信息
     */
    @GET("v2/users/me")
    suspend fun getCurrentUserInfo(): Response<ApiResponse<UserInfoDTO>>

    /**
     * 更新用户信息
     */
    @Multipart
    @PUT("v2/users/me")
    suspend fun updateUserInfo(
        @Part("nickname") nickname: String,
        @Part("avatarUrl") avatarUrl: String
    ): Response<ApiResponse<UserInfoDTO>>

    /**
     * 上传头像文件（直接上传到服务器）
     */
    @Multipart
    @POST("v2/users/me/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): Response<ApiResponse<AvatarUploadResponse>>

    /**
     * 注销账户
     */
    @POST("v2/users/me/delete-account")
    suspend fun deleteAccount(): Response<ApiResponse<Unit>>

    // ==================== 文件上传 ====================

    /**
     * 获取OSS上传Token
     * @param fileName 文件名
     * @param fileType 文件类型
     */
    @GET("v2/oss/upload-token")
    suspend fun getOssUploadToken(
        @Query("fileName") fileName: String,
        @Query("fileType") fileType: String
    ): Response<ApiResponse<OssUploadToken>>

    // ==================== 笔记相关 ====================

    /**
     * 获取笔记列表（支持分页、过滤、搜索、文件夹筛选）
     * @param folderId 文件夹ID
     * @param type 笔记类型
     * @param archived 是否筛选已归档的笔记
     * @param keyword 搜索关键词
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param page 页码（从1开始）
     * @param size 每页大小
     * @param sort 排序方式，默认 updated_desc
     */
    @GET("v2/notes")
    suspend fun getNotes(
        @Query("folderId") folderId: Long? = null,
        @Query("type") type: String? = null, // 笔记类型筛选
        @Query("archived") archived: Boolean? = null,
        @Query("keyword") keyword: String? = null, // 关键词搜索
        @Query("startDate") startDate: String? = null,
        @Query("endDate") endDate: String? = null,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 10,
        @Query("sort") sort: String = "updated_desc"
    ): Response<ApiResponse<PageResponse<NoteListItemDTO>>>

    /**
     * 获取已置顶笔记列表
     */
    @GET("v2/notes/pinned")
    suspend fun getPinnedNotes(): Response<ApiResponse<List<NoteListItemDTO>>>

    /**
     * 获取笔记详情
     */
    @GET("v2/notes/{noteId}")
    suspend fun getNoteDetail(@Path("noteId") noteId: String): Response<ApiResponse<NoteDetailDTO>>

    /**
     * 根据ID获取笔记
     */
    @GET("v2/notes/{id}")
    suspend fun getNoteById(@Path("id") id: String): Response<ApiResponse<NoteDetailDTO>>

    /**
     * 更新笔记
     */
    @PUT("v2/notes/{noteId}")
    suspend fun updateNoteV2(
        @Path("noteId") noteId: String,
        @Body request: UpdateNoteRequest
    ): Response<ApiResponse<NoteDetailDTO>>

    /**
     * 创建笔记
     */
    @POST("notes")
    suspend fun createNote(@Body note: Note): Response<ApiResponse<Note>>

    /**
     * 更新笔记
     */
    @PUT("notes/{id}")
    suspend fun updateNote(
        @Path("id") id: String,
        @Body note: Note
    ): Response<ApiResponse<Note>>

    /**
     * 根据笔记ID获取待办列表
     */
    @GET("v2/todos/by-note/{noteId}")
    suspend fun getTodosByNoteId(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<List<TodoItemDTO>>>

    /**
     * 创建单个待办
     */
    @POST("v2/todos")
    suspend fun createTodo(
        @Body request: CreateTodoRequest
    ): Response<ApiResponse<TodoItemDTO>>

    /**
     * 更新待办
     */
    @PUT("v2/todos/{id}")
    suspend fun updateTodo(
        @Path("id") id: String,
        @Body request: UpdateTodoRequest
    ): Response<ApiResponse<TodoItemDTO>>

    /**
     * 删除待办
     */
    @DELETE("v2/todos/{id}")
    suspend fun deleteTodo(
        @Path("id") id: String
    ): Response<ApiResponse<Any>>

    /**
     * 完成待办
     */
    @POST("todos/{id}/complete")
    suspend fun completeTodo(
        @Path("id") id: String
    ): Response<String>

    /**
     * 取消完成待办（标记为未完成）
     */
    @POST("todos/{id}/uncomplete")
    suspend fun uncompleteTodo(
        @Path("id") id: String
    ): Response<String>

    /**
     * 更新笔记所属文件夹
     */
    @PUT("v2/notes/{id}")
    suspend fun updateNoteFolder(
        @Path("id") id: String,
        @Body request: UpdateNoteFolderRequest
    ): Response<ApiResponse<NoteDetailDTO>>

    /**
     * 删除笔记
     */
    @DELETE("notes/{id}")
    suspend fun deleteNote(@Path("id") id: String): Response<String>

    /**
     * 归档笔记
     */
    @POST("v2/notes/{id}/archive")
    suspend fun archiveNote(@Path("id") id: String): Response<ApiResponse<Void>>

    /**
     * 取消归档笔记
     */
    @POST("notes/{id}/unarchive")
    suspend fun unarchiveNote(@Path("id") id: String): Response<ApiResponse<Void>>

    /**
     * 置顶笔记
     */
    @POST("v2/notes/{id}/pin")
    suspend fun pinNote(@Path("id") id: String): Response<ApiResponse<Void>>

    /**
     * 取消置顶笔记
     */
    @DELETE("v2/notes/{id}/pin")
    suspend fun unpinNote(@Path("id") id: String): Response<ApiResponse<Void>>

    /**
     * 更新录音摘要
     */
    @PUT("v2/notes/{noteId}/summary")
    suspend fun updateNoteSummary(
        @Path("noteId") noteId: String,
        @Body body: Map<String, String>
    ): Response<ApiResponse<Map<String, String>>>

    /**
     * 编辑笔记标题
     */
    @PUT("v2/notes/{noteId}/title")
    suspend fun updateNoteTitle(
        @Path("noteId") noteId: String,
        @Body body: Map<String, String>
    ): Response<ApiResponse<Map<String, String>>>

    // ==================== 转写相关 ====================

    /**
     * 上传文件并直接传递OSS URL
     */
    @POST("v2/recording-files/upload")
    suspend fun uploadRecordingFileWithOss(
        @Query("noteId") noteId: String,
        @Query("ossFileUrl") ossFileUrl: String,
        @Query("fileName") fileName: String,
        @Query("fileSize") fileSize: Long,
        @Query("title") title: String,
        @Query("transcriptionScenario") transcriptionScenario: String,
        @Query("deviceId") deviceId: String,
        @Query("userId") userId: String,
        @Query("fileDuration") fileDuration: Int?
    ): Response<ApiResponse<RecordingFileTranscriptionDTO>>

    /**
     * 上传录音文件（文本转语音）
     */
    @POST("v2/recording-files/upload")
    suspend fun uploadRecordingFileForTextToSpeech(
        @Query("noteId") noteId: String,
        @Query("ossFileUrl") ossFileUrl: String,
        @Query("fileName") fileName: String,
        @Query("fileSize") fileSize: Long,
        @Query("title") title: String,
        @Query("transcriptionScenario") transcriptionScenario: String,
        @Query("deviceId") deviceId: String,
        @Query("userId") userId: String,
        @Query("fileDuration") fileDuration: Int?,
        @Query("noteType") noteType: String = "TEXTVIEO" // 默认传TEXTVIEO字符串
    ): Response<ApiResponse<RecordingFileTranscriptionDTO>>

    /**
     * 上传录音文件（multipart）
     */
    @Multipart
    @POST("v2/recording-files/upload")
    suspend fun uploadRecordingFile(
        @Part file: MultipartBody.Part,
        @Part("title") title: String,
        @Part("transcriptionScenario") transcriptionScenario: String,
        @Part("deviceId") deviceId: String,
        @Part("userId") userId: String? = null,
        @Part("fileDuration") fileDuration: Int? = null
    ): Response<ApiResponse<RecordingFileTranscriptionDTO>>

    /**
     * 启动文件转写
     */
    @POST("v2/recording-files/{recordingFileId}/transcribe")
    suspend fun startTranscription(
        @Path("recordingFileId") recordingFileId: String
    ): Response<ApiResponse<String>>

    /**
     * 查询转录状态和结果
     */
    @GET("v2/recording-files/{recordingFileId}/status")
    suspend fun getTranscriptionStatus(
        @Path("recordingFileId") recordingFileId: String
    ): Response<ApiResponse<RecordingFileTranscriptionDTO>>

    /**
     * 根据笔记ID获取录音文件信息
     */
    @GET("v2/recording-files/note/{noteId}")
    suspend fun getRecordingFileByNoteId(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<RecordingFileTranscriptionDTO>>

    /**
     * 获取转写结果（分页）
     */
    @GET("v2/transcriptions")
    suspend fun getTranscriptions(
        @Query("noteId") noteId: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("speaker") speaker: String? = null,
        @Query("q") q: String? = null
    ): Response<ApiResponse<Map<String, Any>>>

    /**
     * 获取笔记的所有转写段落
     */
    @GET("v2/notes/{noteId}/transcriptions")
    suspend fun getTranscriptionSegments(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<List<TranscriptionSegment>>>

    /**
     * 更新转写段落内容
     */
    @PUT("v2/notes/{noteId}/transcriptions/{segmentId}")
    suspend fun updateTranscriptionSegment(
        @Path("noteId") noteId: String,
        @Path("segmentId") segmentId: Long,
        @Body request: Map<String, String>
    ): Response<ApiResponse<Unit>>

    /**
     * 批量更新说话人名称
     */
    @PUT("v2/notes/{noteId}/transcriptions/speaker-name")
    suspend fun batchUpdateSpeakerName(
        @Path("noteId") noteId: String,
        @Body request: Map<String, String>
    ): Response<ApiResponse<Map<String, Any>>>

    /**
     * 更新笔记说话人展示状态
     */
    @PATCH("v2/notes/{noteId}/speaker-display")
    suspend fun updateSpeakerDisplay(
        @Path("noteId") noteId: String,
        @Body body: Map<String, Boolean>
    ): Response<ApiResponse<NoteDetailDTO>>

    // ==================== 纪要相关 ====================

    /**
     * 获取笔记总结
     */
    @GET("v2/notes/{noteId}/summary")
    suspend fun getNoteSummary(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<Map<String, Any>>>

    /**
     * 手动触发笔记总结
     */
    @POST("v2/notes/{noteId}/summarize")
    suspend fun triggerNoteSummary(
        @Path("noteId") noteId: String,
        @Query("model") model: String? = null
    ): Response<ApiResponse<String>>

    // ==================== 待办相关 ====================

    /**
     * 获取待办列表
     */
    @GET("todos")
    suspend fun getTodos(): Response<List<TodoItem>>

    // ==================== 用户信息相关 ====================

    /**
     * 获取当前用户信息
     */
    @GET("user/current")
    suspend fun getCurrentUser(): Response<User>

    /**
     * 更新用户信息
     */
    @PUT("user/profile")
    suspend fun updateUserInfo(@Body user: User): Response<User>

    // ==================== 文件管理相关 ====================

    /**
     * 上传图片文件
     */
    @Multipart
    @POST("file/upload/image")
    suspend fun uploadImageFile(
        @Part file: MultipartBody.Part
    ): Response<ApiResponse<FileUploadResponse>>

    /**
     * 上传语音文件
     */
    @Multipart
    @POST("file/upload/voice")
    suspend fun uploadVoiceFile(
        @Part file: MultipartBody.Part
    ): Response<ApiResponse<FileUploadResponse>>

    /**
     * 上传文档文件
     */
    @Multipart
    @POST("file/upload/document")
    suspend fun uploadDocumentFile(
        @Part file: MultipartBody.Part
    ): Response<ApiResponse<FileUploadResponse>>

    /**
     * 删除文件
     */
    @DELETE("file/delete")
    suspend fun deleteFile(
        @Query("fileUrl") fileUrl: String
    ): Response<String>

    // ==================== AI助手相关 ====================

    /**
     * 上传文档
     */
    @POST("document/upload")
    suspend fun uploadDocument(@Body request: DocumentUploadRequest): Response<ApiResponse<DocumentUploadResponse>>

    /**
     * 分析文档
     */
    @POST("document/analyze")
    suspend fun analyzeDocument(@Body request: DocumentAnalyzeRequest): Response<ApiResponse<DocumentAnalyzeResponse>>

    /**
     * 上传语音文件
     */
    @POST("voice/upload")
    suspend fun uploadVoiceFile(@Body request: VoiceUploadRequest): Response<ApiResponse<VoiceUploadResponse>>

    /**
     * 转录语音
     */
    @POST("voice/transcribe")
    suspend fun transcribeVoice(@Body request: VoiceTranscribeRequest): Response<ApiResponse<VoiceTranscribeResponse>>

    /**
     * 创建语音录音
     */
    @Multipart
    @POST("voice/recordings")
    suspend fun createVoiceRecording(
        @Part("title") title: String,
        @Part("scenario") scenario: String,
        @Part file: MultipartBody.Part
    ): Response<ApiResponse<VoiceRecordingResponse>>

    // ==================== 文件下载相关 ====================

    /**
     * 下载录音文件（通过录音ID）
     */
    @GET("v2/recording-files/{recordingFileId}/download")
    suspend fun downloadRecordingFile(
        @Path("recordingFileId") recordingFileId: String
    ): Response<ResponseBody>

    /**
     * 下载文档文件（通过文档ID）
     */
    @GET("v2/document-files/{documentFileId}/download")
    suspend fun downloadDocumentFile(
        @Path("documentFileId") documentFileId: String
    ): Response<ResponseBody>

    // ==================== 设备配额相关 ====================

    /**
     * 查询设备配额（使用标准配额接口）
     */
    @GET("quota/device")
    suspend fun getDeviceQuota(
        @Query("deviceId") deviceId: String
    ): Response<ApiResponse<QuotaInfoResponse>>

    /**
     * 更新设备配额使用（使用标准配额接口）
     */
    @POST("quota/update")
    suspend fun updateDeviceQuota(
        @Query("deviceId") deviceId: String,
        @Query("voiceSeconds") voiceSeconds: Int
    ): Response<ApiResponse<Unit>>

    /**
     * 清除设备配额（使用标准配额接口）
     */
    @POST("quota/clear-device")
    suspend fun clearDeviceQuota(
        @Query("deviceId") deviceId: String
    ): Response<ApiResponse<Unit>>

    /**
     * 重置设备配额
     */
    @POST("quota/reset-device")
    suspend fun resetDeviceQuota(
        @Query("deviceId") deviceId: String
    ): Response<ApiResponse<Unit>>

    /**
     * 重置用户配额
     */
    @POST("quota/reset-user")
    suspend fun resetUserQuota(
        @Query("userId") userId: Long
    ): Response<ApiResponse<Unit>>

    /**
     * 检查并重置配额
     */
    @POST("quota/check-and-reset")
    suspend fun checkAndResetQuota(
        @Query("userId") userId: Long? = null,
        @Query("deviceId") deviceId: String? = null
    ): Response<ApiResponse<QuotaResetResponse>>

    /**
     * 更新用户配额使用时长和文档数量
     */
    @POST("quota/update-usage")
    suspend fun updateQuotaUsage(
        @Query("userId") userId: Long,
        @Query("voiceSeconds") voiceSeconds: Int,
        @Query("documentCount") documentCount: Int
    ): Response<ApiResponse<Unit>>

    /**
     * 同步设备配额到用户（使用标准配额接口）
     */
    @POST("quota/sync")
    suspend fun syncDeviceToUser(
        @Query("deviceId") deviceId: String,
        @Query("userId") userId: Long
    ): Response<ApiResponse<Unit>>

    /**
     * 更新设备配额使用时长和文档数量（使用标准配额接口）
     */
    @POST("quota/device/usage")
    suspend fun updateDeviceQuotaUsage(
        @Query("deviceId") deviceId: String,
        @Query("voiceSeconds") voiceSeconds: Int,
        @Query("documentCount") documentCount: Int
    ): Response<ApiResponse<Unit>>

    /**
     * 上传配额使用数据（包含转写结果统计）
     */
    @POST("quota/device/usage-with-transcription")
    suspend fun updateDeviceQuotaUsageWithTranscription(
        @Body request: TranscriptionSyncRequest
    ): Response<ApiResponse<Unit>>

    /**
     * 更新设备语音文件配额使用
     */
    @POST("quota/device/voice-file-usage")
    suspend fun updateDeviceVoiceFileQuotaUsage(
        @Query("deviceId") deviceId: String,
        @Query("voiceSeconds") voiceSeconds: Int
    ): Response<ApiResponse<Unit>>

    // ==================== 文件夹管理API ====================

    /**
     * 获取文件夹列表
     */
    @GET("v2/folders")
    suspend fun getFolders(): Response<ApiResponse<List<FolderDTO>>>

    /**
     * 创建文件夹
     */
    @POST("v2/folders")
    suspend fun createFolder(@Body request: CreateFolderRequest): Response<ApiResponse<FolderDTO>>

    /**
     * 更新文件夹信息
     */
    @PUT("v2/folders/{id}")
    suspend fun updateFolder(
        @Path("id") id: String,
        @Body request: CreateFolderRequest
    ): Response<ApiResponse<FolderDTO>>

    /**
     * 删除文件夹
     */
    @DELETE("v2/folders/{id}")
    suspend fun deleteFolder(@Path("id") id: String): Response<ApiResponse<Void>>

    /**
     * 更新文件夹排序
     */
    @PUT("v2/folders/reorder")
    suspend fun reorderFolders(@Body request: UpdateFolderOrderRequest): Response<ApiResponse<Void>>

    // ==================== 待办分组管理API ====================

    /**
     * 获取待办分组列表
     */
    @GET("v2/todos/recent")
    suspend fun getRecentTodoGroups(
        @Query("sortType") sortType: String = "URGENT"
    ): Response<ApiResponse<List<TodoGroupDTO>>>

    /**
     * 获取待办总数
     */
    @GET("v2/todos/count")
    suspend fun getTodoCount(): Response<ApiResponse<Long>>

    /**
     * 获取筛选后的待办分组
     */
    @GET("v2/todos/filtered-groups")
    suspend fun getFilteredTodoGroups(
        @Query("folderId") folderId: Long? = null,
        @Query("type") type: String? = null,
        @Query("keyword") keyword: String? = null,
        @Query("startDate") startDate: String? = null,
        @Query("endDate") endDate: String? = null,
        @Query("sortType") sortType: String = "URGENT",
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): Response<ApiResponse<com.solvenia.vv.data.remote.dto.PageResponse<TodoGroupDTO>>>

    /**
     * 获取筛选后的待办总数
     */
    @GET("v2/todos/search-count")
    suspend fun getTodoCountFiltered(
        @Query("folderId") folderId: Long? = null,
        @Query("type") type: String? = null,
        @Query("keyword") keyword: String? = null,
        @Query("startDate") startDate: String? = null,
        @Query("endDate") endDate: String? = null
    ): Response<ApiResponse<Long>>

    // ==================== 内容安全审核API ====================

    /**
     * 上报内容安全审核结果
     */
    @POST("v2/content-security/audit")
    suspend fun reportContentSecurityAudit(@Body request: ContentSecurityAuditRequest): Response<ApiResponse<Unit>>

    // ==================== 举报API ====================

    /**
     * 创建举报
     */
    @POST("v2/reports/create")
    suspend fun createReport(@Body request: CreateReportRequest): Response<ApiResponse<ReportDTO>>

    // ==================== 商业化语音API ====================

    /**
     * 获取商业化语音列表
     */
    @GET("v2/text-to-speech/voices/commercial")
    suspend fun getCommercialVoices(): Response<ApiResponse<List<com.solvenia.vv.data.remote.dto.CommercialVoiceDTO>>>

    /**
     * 获取娱乐音色列表
     */
    @GET("v2/text-to-speech/voices/entertainment")
    suspend fun getEntertainmentVoices(): Response<ApiResponse<List<com.solvenia.vv.data.remote.dto.EntertainmentVoiceDTO>>>

    /**
     * 获取音色试听URL
     */
    @GET("v2/text-to-speech/voices/{voiceId}/preview-url")
    suspend fun getVoicePreview(
        @Path("voiceId") voiceId: String,
        @Query("voiceType") voiceType: String,
        @Query("appType") appType: String = "QUICKNOTE_VV"
    ): Response<ApiResponse<String>>

    /**
     * 音色试听
     */
    @POST("v2/text-to-speech/voices/{voiceId}/preview")
    suspend fun previewVoice(
        @Path("voiceId") voiceId: String,
        @Query("voiceType") voiceType: String,
        @Query("locale") locale: String? = null,
        @Query("appType") appType: String = "QUICKNOTE_VV"
    ): Response<ApiResponse<VoicePreviewResponse>>

    /**
     * 实时音色试听
     */
    @POST("v2/text-to-speech/voices/{voiceId}/preview-realtime")
    suspend fun previewVoiceRealtime(
        @Path("voiceId") voiceId: String,
        @Query("voiceType") voiceType: String,
        @Query("locale") locale: String? = null,
        @Query("previewText") previewText: String,
        @Body ssmlConfig: SsmlConfigDTO? = SsmlConfigDTO()
    ): Response<ApiResponse<String>>

    /**
     * 上传音色试听音频
     */
    @Multipart
    @POST("v2/text-to-speech/voices/{voiceId}/upload-preview")
    suspend fun uploadVoicePreview(
        @Path("voiceId") voiceId: String,
        @Query("voiceType") voiceType: String,
        @Query("appType") appType: String = "QUICKNOTE_VV",
        @Part file: MultipartBody.Part
    ): Response<ApiResponse<String>>

    /**
     * 上传娱乐音频文件（使用NOTE_ID）
     */
    @Multipart
    @POST("v2/text-to-speech/{noteId}/upload-entertainment")
    suspend fun uploadEntertainmentAudio(
        @Path("noteId") noteId: String,
        @Part file: MultipartBody.Part
    ): Response<ApiResponse<String>>

    /**
     * 选择音色（推荐使用，配合 startSynthesis）
     */
    @POST("v2/text-to-speech/{noteId}/select-voice-only")
    suspend fun selectVoiceOnly(
        @Path("noteId") noteId: String,
        @Body request: SelectVoiceRequest
    ): Response<ApiResponse<String>>

    /**
     * 选择音色（旧接口 - 已弃用，保留兼容）
     */
    @Deprecated("请使用 selectVoiceOnly + startSynthesis")
    @POST("v2/text-to-speech/{noteId}/select-voice")
    suspend fun selectVoice(
        @Path("noteId") noteId: String,
        @Query("voiceType") voiceType: String,
        @Query("voiceId") voiceId: String,
        @Query("voiceName") voiceName: String? = null
    ): Response<ApiResponse<String>>

    /**
     * 开始语音合成
     */
    @POST("v2/text-to-speech/{noteId}/start-synthesis")
    suspend fun startSynthesis(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<String>>

    /**
     * 为笔记生成签名URL
     */
    @GET("v2/text-to-speech/notes/{noteId}/signed-url")
    suspend fun generateSignedUrlForTTS(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<String>>

    // ==================== 阿里云语音服务API ====================

    /**
     * 获取阿里云语音服务Token
     */
    @GET("v2/voice/aliyun-token")
    suspend fun getAliyunSpeechToken(): Response<ApiResponse<com.solvenia.vv.data.remote.dto.AliyunTokenResponse>>

    // ==================== 意见反馈API ====================

    /**
     * 提交用户反馈
     */
    @POST("v2/feedback")
    suspend fun submitFeedback(@Body request: SubmitFeedbackRequest): Response<ApiResponse<Unit>>

    // ==================== 设备信息上报API ====================

    /**
     * 上报移动端设备信息
     */
    @POST("v2/analytics/device")
    suspend fun reportDeviceInfo(
        @Body deviceInfo: DeviceInfoRequest
    ): Response<ApiResponse<Unit>>

    // ==================== 事件上报API ====================

    /**
     * 上报设备和用户使用事件（埋点）
     * @param deviceId 设备唯一标识（可选）
     */
    @POST("v2/analytics/events")
    suspend fun reportEvents(
        @Query("deviceId") deviceId: String? = null,
        @Body request: EventReportRequest
    ): Response<ApiResponse<Unit>>

    // ==================== 应用版本检测API ====================

    /**
     * 获取应用版本配置（版本检测）
     */
    @GET("v2/app/version")
    suspend fun getAppVersion(
        @Query("appType") appType: String = "QUICKNOTE_VV"
    ): Response<ApiResponse<AppVersionConfig>>

    // ==================== TTS风险控制API ====================

    /**
     * 检查是否有有效的TTS上传会话
     */
    @GET("v2/tts-risk/check-upload")
    suspend fun checkTtsUploadPermission(): Response<ApiResponse<TtsRiskCheckResponse>>

    // ==================== 安全配置API ====================

    /**
     * 获取加密的安全配置
     */
    @POST("v2/app/config")
    suspend fun getSecureConfig(
        @Body request: SecureConfigRequest
    ): Response<ApiResponse<String>>

    // ==================== 文本转语音API ====================

    /**
     * 创建文本转语音任务
     */
    @POST("v2/text-to-speech/create-from-text")
    suspend fun createTextToSpeechFromText(
        @Body request: CreateTextToSpeechRequest
    ): Response<ApiResponse<String>>

    /**
     * 检查文本转语音任务状态
     */
    @GET("v2/text-to-speech/{noteId}/status")
    suspend fun getTextToSpeechStatus(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<TextToSpeechRecordDTO>>

    /**
     * 重试失败的文本转语音任务
     */
    @POST("v2/text-to-speech/{noteId}/retry")
    suspend fun retryTextToSpeech(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<String>>

    /**
     * 获取文本转语音用户配额信息
     */
    @GET("v2/text-to-speech/quota")
    suspend fun getTextToSpeechQuotaInfo(): Response<ApiResponse<QuotaInfoDTO>>

    /**
     * 标记文本转语音任务为失败
     * @param noteId 笔记ID
     * @param reason 失败原因
     */
    @POST("v2/text-to-speech/{noteId}/mark-as-failed")
    suspend fun markTextToSpeechAsFailed(
        @Path("noteId") noteId: String,
        @Query("reason") reason: String
    ): Response<ApiResponse<String>>

    /**
     * 退还文本转语音配额
     * @param noteId 笔记ID
     * @param reason 退还原因
     */
    @POST("v2/text-to-speech/{noteId}/refund-quota")
    suspend fun refundTextToSpeechQuota(
        @Path("noteId") noteId: String,
        @Query("reason") reason: String
    ): Response<ApiResponse<String>>

    /**
     * 检查文本转语音配额是否足够
     * @param noteId 笔记ID
     */
    @POST("v2/text-to-speech/{noteId}/check-quota")
    suspend fun checkTextToSpeechQuota(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<TextToSpeechQuotaCheckResponse>>

    // ==================== 文档分析相关API ====================

    /**
     * 创建文档分析任务
     * POST /v2/document-analysis
     * 请求格式：form-data
     * 参数：title, scenario, role, file
     */
    @Multipart
    @POST("v2/document-analysis")
    suspend fun createDocumentAnalysis(
        @Part("title") title: String?,
        @Part("scenario") scenario: String,
        @Part("role") role: String,
        @Part file: MultipartBody.Part
    ): Response<ApiResponse<DocumentAnalysisResponse>>

    /**
     * 上传文档文件并触发分析
     * POST /v2/document-analysis/upload
     * 参数：noteId, ossFileUrl, fileName, fileSize, title, scenario, role, deviceId, userId
     */
    @POST("v2/document-analysis/upload")
    suspend fun uploadDocumentFileWithOss(
        @Query("noteId") noteId: String,
        @Query("ossFileUrl") ossFileUrl: String,
        @Query("fileName") fileName: String,
        @Query("fileSize") fileSize: Long,
        @Query("title") title: String,
        @Query("scenario") scenario: String,
        @Query("role") role: String,
        @Query("deviceId") deviceId: String,
        @Query("userId") userId: String
    ): Response<ApiResponse<DocumentAnalysisResponse>>

    /**
     * 根据笔记ID获取文档文件ID
     * @param noteId 笔记ID
     * @return API响应，包含文档文件ID
     */
    @GET("v2/document-analysis/note/{noteId}/file-id")
    suspend fun getDocumentFileIdByNoteId(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<Long>>

    /**
     * 获取文档分析详情
     * @param noteId 笔记ID
     * @return API响应，包含DocumentAnalysisResponse对象
     */
    @GET("v2/document-analysis/{noteId}")
    suspend fun getDocumentAnalysisDetail(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<DocumentAnalysisResponse>>

    /**
     * 确认文档分析场景
     * POST /v2/document-analysis/{noteId}/confirm-scenario
     * 参数：noteId(路径参数), scenario(查询参数)
     */
    @POST("v2/document-analysis/{noteId}/confirm-scenario")
    suspend fun confirmDocumentAnalysisScenario(
        @Path("noteId") noteId: String,
        @Query("scenario") scenario: String
    ): Response<ApiResponse<Unit>>

    /**
     * 重试文档分析
     * POST /v2/document-analysis/{noteId}/retry
     * 参数：noteId(路径参数), role(查询参数)
     */
    @POST("v2/document-analysis/{noteId}/retry")
    suspend fun retryDocumentAnalysis(
        @Path("noteId") noteId: String,
        @Query("role") role: String
    ): Response<ApiResponse<Unit>>

    /**
     * 向文档提问
     * POST /v2/document-analysis/{noteId}/qa
     * 参数：noteId(路径参数), question(查询参数)
     */
    @POST("v2/document-analysis/{noteId}/qa")
    suspend fun askQuestion(
        @Path("noteId") noteId: String,
        @Query("question") question: String
    ): Response<ApiResponse<QaHistoryItem>>

    /**
     * 获取问答历史
     * GET /v2/document-analysis/{noteId}/qa
     * 参数：noteId(路径参数)
     */
    @GET("v2/document-analysis/{noteId}/qa")
    suspend fun getQaHistory(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<List<QaHistoryItem>>>

    /**
     * 用户显式关闭高风险会话
     * POST /v2/qa/{noteId}/close-high-risk
     * 参数：noteId(路径参数)
     */
    @POST("v2/qa/{noteId}/close-high-risk")
    suspend fun closeQaSessionHighRisk(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<Unit>>

    /**
     * 获取用户配额信息
     * GET /v2/users/me/quota
     */
    @GET("v2/users/me/quota")
    suspend fun getQuotaInfo(): Response<ApiResponse<QuotaInfoResponse>>

    /**
     * 分页获取配额使用详情
     * GET /quota/logs
     * 参数：userId, page, size
     */
    @GET("quota/logs")
    suspend fun getQuotaUsageLogs(
        @Query("userId") userId: Long? = null,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): Response<ApiResponse<PageResponse<QuotaUsageLogResponse>>>

    // ==================== AI对话相关API ====================

    /**
     * 初始化AI对话会话
     * GET /v2/qa/{noteId}/init
     */
    @GET("v2/qa/{noteId}/init")
    suspend fun initQaSession(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<QaSessionInitResponse>>

    /**
     * AI对话提问（获取AI回答）
     * POST /v2/qa/{noteId}/ask
     */
    @POST("v2/qa/{noteId}/ask")
    suspend fun askQuestion(
        @Path("noteId") noteId: String,
        @Body request: AskQuestionRequest
    ): Response<ApiResponse<AskQuestionResponse>>

    // ==================== 下载相关API ====================

    /**
     * 获取下载文件缓存
     * GET /v2/downloads/{noteId}/cache
     */
    @GET("v2/downloads/{noteId}/cache")
    suspend fun getDownloadCache(
        @Path("noteId") noteId: String,
        @Query("type") type: String
    ): Response<ApiResponse<DownloadCacheResponse>>

    /**
     * 生成下载文件
     * POST /v2/downloads/{noteId}/generate
     */
    @POST("v2/downloads/{noteId}/generate")
    suspend fun generateDownloadFile(
        @Path("noteId") noteId: String,
        @Query("type") type: String
    ): Response<ApiResponse<DownloadTaskResponse>>

    /**
     * 查询下载任务状态
     * GET /v2/downloads/tasks/{taskId}
     */
    @GET("v2/downloads/tasks/{taskId}")
    suspend fun getDownloadTaskStatus(
        @Path("taskId") taskId: String
    ): Response<ApiResponse<DownloadTaskStatusResponse>>

    // ==================== 单个笔记语音支付相关API ====================

    /**
     * 查询单个笔记语音支付状态
     * GET /v2/notes/{noteId}/single-payment-status
     */
    @GET("v2/notes/{noteId}/single-payment-status")
    suspend fun getNoteSinglePaymentStatus(
        @Path("noteId") noteId: String
    ): Response<ApiResponse<SinglePaymentStatusResponse>>

    /**
     * 计算单个笔记语音支付价格
     * POST /v2/payments/calculate-single-payment-price
     */
    @POST("v2/payments/calculate-single-payment-price")
    suspend fun calculateSinglePaymentPrice(
        @Body request: CalculateSinglePaymentPriceRequest
    ): Response<ApiResponse<CalculateSinglePaymentPriceResponse>>


    // ==================== 支付相关API ====================

    /**
     * 创建支付订单
     * POST /v2/payments/create
     */
    @POST("v2/payments/create")
    suspend fun createPaymentOrder(
        @Body request: CreatePaymentRequest
    ): Response<ApiResponse<CreatePaymentResponse>>

    /**
     * 查询支付订单详情
     * GET /v2/payments/{orderNo}
     */
    @GET("v2/payments/{orderNo}")
    suspend fun getPaymentOrder(
        @Path("orderNo") orderNo: String
    ): Response<ApiResponse<PaymentOrderResponse>>

    // ==================== 账户管理相关API ====================

    /**
     * 更新用户和设备绑定时间戳
     * POST /v2/users/me/update-timestamp
     */
    @POST("v2/users/me/update-timestamp")
    suspend fun updateUserAndDeviceTimestamp(
        @Query("deviceId") deviceId: String
    ): Response<ApiResponse<Unit>>

    // ==================== 云同步相关API ====================

    /**
     * 获取用户云同步设置
     * GET /v2/users/me/sync-settings
     */
    @GET("v2/users/me/sync-settings")
    suspend fun getSyncSettings(): Response<ApiResponse<UserSyncSettingsResponse>>

    /**
     * 更新用户云同步设置
     * PUT /v2/users/me/sync-settings
     */
    @PUT("v2/users/me/sync-settings")
    suspend fun updateSyncSettings(
        @Body request: UpdateSyncSettingsRequest
    ): Response<ApiResponse<UserSyncSettingsResponse>>

}
