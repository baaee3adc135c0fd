/*
 * Runs one moderation request for a given action, service and parameter string. It takes
 * credentials from the cached config, falling back to the local config, and builds the signed URL
 * through the client. It then sends the request with the client's shared OkHttpClient and parses
 * the reply. Missing settings, HTTP failures and exceptions all return a result instead of
 * throwing.
 */
package com.solvenia.vv.service

import android.util.Log
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** 使用指定的 action/service/serviceParameters 调用 API，返回解析结果 */
class AliyunSecurityCallLambda(private val client: AliyunContentSecurityClient, private val action: String, private val service: String, private val serviceParameters: String) {

    suspend operator fun invoke(): RiskAssessmentResult {
        // The local config is read only when the cached config is null or has no
        // aliyunContentSecurity section.
        val config = client.configManager.cachedConfig
        val aliyunConfig = config?.aliyunContentSecurity
            ?: client.configManager.loadLocalConfig()?.aliyunContentSecurity

        if (aliyunConfig == null) {
            return RiskAssessmentResult(null)
        }

        val accessKeyId = aliyunConfig.accessKeyId
        val accessKeySecret = aliyunConfig.accessKeySecret
        val endpoint = aliyunConfig.endpoint

        // If any one of the three values is blank, no request is sent.
        if (accessKeyId.isNullOrBlank() || accessKeySecret.isNullOrBlank() || endpoint.isNullOrBlank()) {
            return RiskAssessmentResult(null)
        }

        return try {
            val url = client.buildSignedUrl(endpoint, accessKeyId, accessKeySecret, action, service, serviceParameters)
            // POST 空 body，参数均在 URL 中
            val request = Request.Builder()
                .url(url)
                .post("".toRequestBody(AliyunContentSecurityClient.jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            // execute runs synchronously on the calling thread; use closes the response even on
            // the early return.
            AliyunContentSecurityClient.httpClient.newCall(request).execute().use { resp ->
                val respBody = resp.body?.string() ?: ""
                // For a non-2xx status the body is returned as details without being parsed.
                if (!resp.isSuccessful) return RiskAssessmentResult(riskDetails = respBody)
                client.parseResponse(respBody)
            }
        } catch (e: Exception) {
            Log.e("AliyunContentSecurity", "callAliyunWithParams() 调用异常: ${e.message}", e)
            RiskAssessmentResult(null)
        }
    }
}
