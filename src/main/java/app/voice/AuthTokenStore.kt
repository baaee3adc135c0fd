/*
 * Keeps the login session (access and refresh tokens, user id, a logged-in flag and an expiry
 * timestamp) in an encrypted SharedPreferences file, or in a plain private file of the same name
 * when the encrypted one cannot be created. saveTokens marks the session valid for a day from the
 * call, isLoggedIn needs both the flag and an unexpired timestamp, and clearSession removes the
 * stored values and resets the flag. One process-wide instance is built lazily from the
 * application context.
 */
package app.voice

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

class AuthTokenStore(context: Context) {
    val prefs: SharedPreferences

    init {
        // 使用加密存储保存 Token
        prefs = try {
            EncryptedSharedPreferences.create(
                "quicknote_secure_prefs",
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // 加密存储创建失败时退回普通 SharedPreferences
            context.getSharedPreferences("quicknote_secure_prefs", Context.MODE_PRIVATE)
        }
    }

    fun saveTokens(accessToken: String, refreshToken: String?) {
        prefs.edit().apply {
            putString("access_token", accessToken)
            putString("refresh_token", refreshToken)
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, which still fits in an Int before being added
            // to the Long clock, so a save at time T expires at T + 86,400,000.
            putLong("token_expire_time", System.currentTimeMillis() + 24 * 60 * 60 * 1000)
            putBoolean("is_logged_in", true)
            apply()
        }
    }

    fun isLoggedIn(): Boolean {
        val isLoggedIn = prefs.getBoolean("is_logged_in", false)
        val expireTime = prefs.getLong("token_expire_time", 0)
        // With no saved expiry the default of 0 is always in the past, so a set flag without a
        // timestamp still reads as logged out.
        return isLoggedIn && System.currentTimeMillis() <= expireTime
    }
    
    fun getUserId(): String? = prefs.getString("user_id", null)

    fun getToken(): String? = prefs.getString("access_token", null)
    
    fun saveUserId(userId: String) {
        prefs.edit().putString("user_id", userId).apply()
    }
    
    fun clearSession() {
        prefs.edit().apply {
            remove("access_token")
            remove("refresh_token")
            remove("token_expire_time")
            remove("user_id")
            putBoolean("is_logged_in", false)
            apply()
        }
    }
    
    companion object {
        @Volatile
        private var instance: AuthTokenStore? = null

        fun getInstance(context: Context): AuthTokenStore =
            instance ?: synchronized(this) {
                instance ?: AuthTokenStore(context.applicationContext).also { instance = it }
            }
    }
}
