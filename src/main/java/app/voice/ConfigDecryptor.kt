/*
 * Turns a Base64 AES payload into an AppConfigResponse, then fills in fields Gson left empty by
 * reading the same decrypted JSON as a tree. decrypt passes both the parsed object and the raw
 * string to mergeFallbackFields. Any failure in decrypt yields null, while any failure in the
 * merge returns the config unchanged.
 */
package app.voice

import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solvenia.vv.data.model.AppConfigResponse
import com.solvenia.vv.data.model.MembershipQuotaConfig
import com.solvenia.vv.data.model.PayPerUsePriceConfig
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * 配置加密管理器
 * 负责AES解密和缺失字段补全
 */
class ConfigDecryptor {
    private val gson = Gson()
    
    /**
     * 解密配置
     */
    fun decrypt(encryptedConfig: String, dynamicKey: String): AppConfigResponse? {
        return try {
            // substring(0, 8) throws for keys shorter than eight characters, and the catch turns
            // that into a null result.
            val keyFingerprint = dynamicKey.substring(0, 8)
            
            // 解密数据
            val decryptedData = Base64.decode(encryptedConfig, Base64.DEFAULT)
            // The key's UTF-8 bytes are used directly as the AES key, so they must be 16, 24 or 32
            // bytes long; any other length makes init throw and the result null.
            val secretKey = SecretKeySpec(dynamicKey.toByteArray(Charsets.UTF_8), "AES")
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey)
            val decryptedBytes = cipher.doFinal(decryptedData)
            val decryptedJson = String(decryptedBytes, Charsets.UTF_8)
            
            // 解析配置
            val config = gson.fromJson(decryptedJson, AppConfigResponse::class.java)
            if (config != null) {
                mergeFallbackFields(config, decryptedJson)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("ConfigEncryptionManager", "配置解密失败", e)
            null
        }
    }
    
    /**
     * 补全缺失的配置字段
     * payPerUsePrice或membershipQuota为空时从原始JSON补齐，出错时返回原配置
     */
    fun mergeFallbackFields(config: AppConfigResponse, jsonConfig: String): AppConfigResponse {
        val root: JsonObject
        val stepMinutes: Int?
        try {
            root = JsonParser.parseString(jsonConfig).asJsonObject
            // stepMinutes is read from the raw JSON before any merging, so a positive value there
            // can later fill in a missing step in the typed object. A JSON null or an absent field
            // gives null.
            stepMinutes = root.getAsJsonObject("payPerUsePrice")?.let { priceObj ->
                val stepElement = priceObj.get("stepMinutes")
                if (stepElement != null && !stepElement.isJsonNull) stepElement.asInt else null
            }
        } catch (parseError: Exception) {
            parseError.message
            return config
        }

        var merged = config
        try {
            // If Gson did not fill payPerUsePrice, it is deserialised again from the tree and
            // copied in. copy leaves the original config untouched, so the error paths can still
            // return it.
            if (merged.payPerUsePrice == null) {
                val priceObj = root.getAsJsonObject("payPerUsePrice")
                if (priceObj != null) {
                    val payPerUsePrice = gson.fromJson(priceObj, PayPerUsePriceConfig::class.java)
                    if (payPerUsePrice != null) {
                        merged = merged.copy(payPerUsePrice = payPerUsePrice)
                        payPerUsePrice.stepMinutes
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                merged.payPerUsePrice?.stepMinutes
            }

            val price = merged.payPerUsePrice
            // Example: a raw stepMinutes of 15 and a parsed step of null or 0 give a copy with
            // step 15, while a parsed step of 10 is kept.
            if (price != null && stepMinutes != null && stepMinutes > 0) {
                val currentStep = price.stepMinutes ?: 0
                if (currentStep <= 0) {
                    merged = merged.copy(
                        payPerUsePrice = price.copy(stepMinutes = stepMinutes)
                    )
                }
            }

            // 兜底补全 membershipQuota
            val quotaObj = root.getAsJsonObject("membershipQuota")
            // membershipQuota is only filled when absent and is never overwritten.
            if (merged.membershipQuota == null && quotaObj != null) {
                val quota = gson.fromJson(quotaObj, MembershipQuotaConfig::class.java)
                if (quota != null) {
                    merged = merged.copy(membershipQuota = quota)
                }
            }
        } catch (e: Exception) {
            e.message
            return config
        }
        return merged
    }
}
