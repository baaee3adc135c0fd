/*
 * Derives hex identifiers by SHA-256 hashing device and app traits. generateFingerprint joins
 * labelled fields from Settings, Build, the package manager and display metrics with "|" and
 * hashes that string. deriveKey mixes such a fingerprint with a numeric seed. Any exception while
 * gathering the fields falls back to hashing the package name plus the current time.
 */
package app.voice

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

/**
 * 计算设备指纹（基于多个设备特征信息生成唯一标识） 使用多个设备特征信息组合生成稳定的设备指纹：
 * - Android ID
 * - 设备型号、品牌、制造商
 * - 操作系统版本
 * - 包名
 * - 屏幕分辨率
 * 更换设备后指纹会失效
 */
class DeviceFingerprintManager(private val context: Context) {
    fun generateFingerprint(): String {
        return try {
            val components = mutableListOf<String>()

            // 1. Android ID（设备唯一标识，更换设备后会变化）
            val androidId =
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            components.add("android_id:$androidId")

            // 2. 设备型号信息
            val model = Build.MODEL
            val brand = Build.BRAND
            val manufacturer = Build.MANUFACTURER
            components.add("model:$model")
            components.add("brand:$brand")
            components.add("manufacturer:$manufacturer")

            // 3. 操作系统信息
            val osVersion = Build.VERSION.RELEASE
            val sdkVersion = Build.VERSION.SDK_INT
            components.add("os:$osVersion")
            components.add("sdk:$sdkVersion")

            // 4. 包名（确保每个应用版本唯一）
            val packageName = context.packageName
            components.add("package:$packageName")

            // 5. 应用版本（可选，用于版本区分）
            val versionName =
                    try {
                        // A missing versionName and a failed lookup both become 1.0.0; because the
                        // version is part of the hashed string, an app update changes the
                        // fingerprint.
                        context.packageManager.getPackageInfo(context.packageName, 0).versionName
                                ?: "1.0.0"
                    } catch (e: Exception) {
                        "1.0.0"
                    }
            components.add("version:$versionName")

            // 6. 屏幕分辨率（辅助标识，避免完全依赖Android ID）
            val displayMetrics = context.resources.displayMetrics
            val screenResolution = "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"
            components.add("screen:$screenResolution")

            // 组合所有特征信息
            val combined = components.joinToString("|")

            // 使用 SHA-256 哈希生成固定长度的设备指纹
            val fingerprint = sha256Hex(combined)

            fingerprint
        } catch (e: Exception) {
            // The fallback includes the current millisecond, so unlike the main path it gives a
            // different value on almost every call.
            android.util.Log.e("DeviceFingerprintManager", "生成设备指纹失败", e)
            // 失败时使用包名+时间戳作为备用方案
            val fallback = "${context.packageName}${System.currentTimeMillis()}"
            sha256Hex(fallback)
        }
    }

    companion object {
        /**
         * Each byte of the 32-byte digest becomes two lowercase hex digits, which gives a
         * 64-character string.
         */
        private fun sha256Hex(input: String): String {
            val md = MessageDigest.getInstance("SHA-256")
            val bytes = md.digest(input.toByteArray(Charsets.UTF_8))
            return bytes.joinToString("") { "%02x".format(it) }
        }

        /** 派生密钥：基于设备指纹和种子生成密钥 */
        fun deriveKey(seed: Long, deviceFingerprint: String): String {
            // 最终密钥：加密种子和设备指纹混合
            val finalKey =
                    sha256Hex("${deviceFingerprint}MASTER_SECRET_PLACEHOLDER").let {
                        // The first hash's leading 16 hex chars, the seed in decimal and the same
                        // suffix are hashed again; the key returned is the first 32 hex chars of
                        // that second hash.
                        sha256Hex("${it.substring(0,16)}${seed}MASTER_SECRET_PLACEHOLDER")
                    }

            // 指纹长度不足 8 位时抛出异常
            deviceFingerprint.substring(0, 8)
            finalKey.substring(0, 8)
            return finalKey.substring(0, 32)
        }
    }
}
