package com.solvenia.vv.service

import android.util.Base64
import android.util.Log
import app.config.ConfigManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 阿里云内容安全客户端
 * 封装 HMAC-SHA1 签名、响应解析
 */
class AliyunContentSecurityClient(
    val configManager: ConfigManager
) {

    companion object {
        @JvmField
        val gson = Gson()
        @JvmField
        val jsonMediaType = "application/json; charset=utf-8".toMediaType()
        /** 共享的 OkHttpClient */
        @JvmField
        val httpClient = okhttp3.OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        /** 按阿里云规范的 URL 编码：空格→%20，不保留 * */
        private fun percentEncode(s: String): String =
            URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
    }

    /**
     * 从签名参数构建最终 URL（参数在 URL 中，POST 请求）
     */
    internal fun buildSignedUrl(
        endpoint: String,
        accessKeyId: String,
        accessKeySecret: String,
        action: String,
        service: String,
        serviceParameters: String
    ): String {
        // Insertion order does not matter here, because keys are sorted before signing.
        val params = linkedMapOf<String, String>().apply {
            put("Format", "JSON")
            put("Version", "2022-03-02")
            put("AccessKeyId", accessKeyId)
            put("SignatureMethod", "HMAC-SHA1")
            put("SignatureVersion", "1.0")
            put("SignatureNonce", java.util.UUID.randomUUID().toString().replace("-", ""))
            // Locale.US keeps the digits ASCII whatever the device locale. The literal Z matches
            // the UTC time zone set below.
            put("Timestamp", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(Date()))
            put("Action", action)
            put("Service", service)
            put("ServiceParameters", serviceParameters)
        }
        // Keys are sorted and both keys and values are percent-encoded, e.g. "a b" becomes a%20b.
        // The signature depends on this exact string.
        val queryString = params.keys.sorted().joinToString("&") { "${percentEncode(it)}=${percentEncode(params[it]!!)}" }
        // The query is encoded a second time here, so its & and = become %26 and %3D. "/" becomes
        // %2F.
        val stringToSign = "POST&${percentEncode("/")}&${percentEncode(queryString)}"
        val mac = Mac.getInstance("HmacSHA1")
        // The HMAC key is the secret followed by a single &.
        mac.init(SecretKeySpec("$accessKeySecret&".toByteArray(Charsets.UTF_8), "HmacSHA1"))
        val signature = Base64.encodeToString(mac.doFinal(stringToSign.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        // Base64 output can contain +, / and =, so it is percent-encoded before going into the
        // URL.
        val encodedSignature = percentEncode(signature)
        // Ensures exactly one slash before the query, e.g. "host" becomes "host/?...".
        val baseUrl = if (endpoint.endsWith("/")) endpoint else "$endpoint/"
        // The appended query is the same string that was signed. Signature comes after it and is
        // not part of the signed text.
        return "$baseUrl?${queryString}&Signature=$encodedSignature"
    }

    /**
     * 解析阿里云文本审核响应
     * RiskLevel 为 none 时视为 pass，其余取值转为小写
     */
    internal fun parseResponse(body: String): RiskAssessmentResult {
        return try {
            // A blank body gives the same result as a missing config.
            if (body.isBlank()) return RiskAssessmentResult(null)
            val json = JsonParser.parseString(body).asJsonObject
            // 兼容 Code（PascalCase）和 code（小写）
            val code = (json.get("Code") ?: json.get("code"))?.asInt
            if (code != 200) {
                return RiskAssessmentResult(null, body)
            }
            // 兼容 Data（PascalCase）和 data（小写）
            val data = (json.get("Data") ?: json.get("data"))?.asJsonObject
            if (data == null) return RiskAssessmentResult(null, body)

            val rawRiskLevel = (data.get("RiskLevel")?.asString ?: data.get("riskLevel")?.asString ?: "none")
            // Only the exact lowercase "none", or a missing level, maps to pass; "NONE" becomes
            // "none".
            val riskLevel = if (rawRiskLevel == "none") "pass" else rawRiskLevel.lowercase()
            val result = data.get("Result")?.asJsonArray
                ?: data.get("result")?.asJsonArray
            val riskReason = if (result != null && result.size() > 0) {
                val words = mutableListOf<String>()
                result.forEach { elem ->
                    val obj = elem.asJsonObject
                    val riskWords = (obj.get("RiskWords") ?: obj.get("riskWords"))?.asString
                    if (!riskWords.isNullOrBlank()) {
                        // Comma-separated words are trimmed and empty pieces dropped, e.g. "a, ,b"
                        // gives a and b.
                        words.addAll(riskWords.split(",").map { it.trim() }.filter { it.isNotEmpty() })
                    }
                }
                // Yields null rather than an empty string when no entry has any words.
                words.joinToString(",").takeIf { it.isNotEmpty() }
            } else null

            RiskAssessmentResult(riskLevel, body, riskReason)
        } catch (e: Exception) {
            android.util.Log.e("AliyunContentSecurity", "解析响应失败: ${e.message}", e)
            // Any unexpected JSON shape lands here and is treated like a non-200 response.
            RiskAssessmentResult(null, body)
        }
    }
}
