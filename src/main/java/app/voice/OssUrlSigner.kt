/*
 * Turns an OSS object URL into a GET URL presigned for one hour. It computes an HMAC-SHA1
 * signature over the bucket and object path and appends Expires, OSSAccessKeyId and Signature as
 * query parameters. Any failure returns the input URL unchanged.
 */
package app.voice

import android.util.Base64
import com.solvenia.vv.data.model.OssConfig
import java.net.URL
import java.net.URLEncoder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object OssUrlSigner {
    fun signUrl(ossUrl: String, ossConfig: OssConfig): String {
        return try {
            val url = URL(ossUrl)
            val host = url.host
            val path = url.path

            // The bucket is the first host label, so mybucket.oss.example.com gives mybucket; a
            // host with no dot returns the URL unsigned.
            val bucket = host.split(".").takeIf { it.size >= 2 }?.get(0) ?: return ossUrl
            val objectKey = if (path.startsWith("/")) path else "/$path"
            val expires = (System.currentTimeMillis() / 1000) + 3600

            val accessKeySecret = ossConfig.accessKeySecret
            // The Content-MD5 and Content-Type lines are empty; the resource is /bucket followed
            // by the object path.
            val stringToSign = "GET\n\n\n$expires\n/$bucket$objectKey"

            val mac = Mac.getInstance("HmacSHA1")
            mac.init(SecretKeySpec(accessKeySecret.toByteArray(Charsets.UTF_8), "HmacSHA1"))
            val signature = Base64.encodeToString(
                mac.doFinal(stringToSign.toByteArray(Charsets.UTF_8)),
                Base64.NO_WRAP
            )

            // Escapes the three Base64 characters that are not safe inside a query value.
            val encodedSignature = signature
                .replace("+", "%2B")
                .replace("/", "%2F")
                .replace("=", "%3D")

            "$ossUrl?Expires=$expires&OSSAccessKeyId=${URLEncoder.encode(ossConfig.accessKeyId, "UTF-8")}&Signature=$encodedSignature"
        } catch (e: Exception) {
            android.util.Log.e("OssUrlSigner", "生成OSS签名URL失败: $ossUrl", e)
            ossUrl
        }
    }
}
