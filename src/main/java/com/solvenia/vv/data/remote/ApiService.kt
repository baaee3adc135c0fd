/*
 * Declares the app's HTTP endpoints as Retrofit suspend functions. Each call runs inside a
 * coroutine and returns a Response, so the caller must check both the status and the body. The
 * login calls send a JSON body and return AuthResponse. The recording endpoints wrap their payload
 * in ApiResponse, which counts as successful when its code is 200. The voice and document calls
 * return loose maps. Transcription is started and checked through a recordingFileId path value,
 * and a recording can also be looked up by note ID.
 */
package com.solvenia.vv.data.remote

import com.solvenia.vv.data.api.AuthResponse
import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.remote.dto.LoginRequest
import com.solvenia.vv.data.remote.dto.RecordingFileTranscriptionDTO
import com.solvenia.vv.data.remote.dto.SendCodeRequest
import com.solvenia.vv.data.remote.dto.WeChatLoginRequest

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit resolves them against the base URL, which must end in a
 * slash.
 */
interface ApiService {

    @POST("auth/send-code")
        suspend fun sendVerificationCode(@Body request: SendCodeRequest): Response<String>

        /**
         * A non-2xx reply still returns normally; body() is then null and the error text is in
         * errorBody().
         */
        @POST("auth/login")
        suspend fun loginWithCode(@Body request: LoginRequest): Response<AuthResponse>

        /**
         * Shares AuthResponse with code login, so both sign-in paths can go through the same
         * handling.
         */
        @POST("auth/wechat-login")
        suspend fun loginWithWeChat(@Body request: WeChatLoginRequest): Response<AuthResponse>


        // 上传录音文件
        @Multipart
        @POST("recording-files/upload")
        suspend fun uploadRecordingFile(
            @Part file: MultipartBody.Part,
            @Part("title") title: String,
            @Part("transcriptionScenario") transcriptionScenario: String,
            @Part("deviceId") deviceId: String,
            @Part("userId") userId: String,
            @Part("fileDuration") fileDuration: Int?
        ): Response<ApiResponse<RecordingFileTranscriptionDTO>>

        // 启动转录任务
        @POST("recording-files/{recordingFileId}/transcribe")
        suspend fun startTranscription(
            @Path("recordingFileId") recordingFileId: String
        ): Response<ApiResponse<String>>

        // 获取转录任务状态
        @GET("recording-files/{recordingFileId}/status")
        suspend fun getTranscriptionStatus(
            @Path("recordingFileId") recordingFileId: String
        ): Response<ApiResponse<RecordingFileTranscriptionDTO>>

        // 根据笔记ID获取转录任务
        @GET("recording-files/note/{noteId}")
        suspend fun getRecordingFileByNoteId(
            @Path("noteId") noteId: String
        ): Response<ApiResponse<RecordingFileTranscriptionDTO>>


        // 录音转写接口
        @Multipart
        @POST("voice/transcribe")
        suspend fun transcribeAudio(
            @Part audio: MultipartBody.Part,
            @Part("scenario") scenario: String
        ): Response<Map<String, Any>>

        /**
         * Sends the file and the mode as separate multipart parts; the untyped map means callers
         * must cast each value they read.
         */
        @Multipart
        @POST("document/analyze")
        suspend fun analyzeDocument(
            @Part file: MultipartBody.Part,
            @Part("analysisMode") analysisMode: String
        ): Response<Map<String, Any>>

        /**
         * Both values travel in the query string with no request body, so Retrofit URL-encodes the
         * question text.
         */
        @POST("document/qa")
        suspend fun askQuestion(
            @Query("noteId") noteId: String,
            @Query("question") question: String
        ): Response<Map<String, String>>

        // 配置接口
        @GET("voice/scenarios")
        suspend fun getScenarios(): Response<Map<String, String>>

        @GET("document/analysis-modes")
        suspend fun getAnalysisModes(): Response<Map<String, String>>

    /**
     * Sends no file bytes: ossFileUrl names the stored object and all metadata goes in the query.
     * A null fileDuration is left out of the URL.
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

}
