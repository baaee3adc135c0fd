/*
 * Quota step run at stop; invoking it returns true, and a caught exception would be logged and
 * yield false.
 */
package app.voice

import android.util.Log

/**
 * 停止时的配额处理
 */
class HandleQuotaStop(private val timeoutMillis: Long) {

    suspend operator fun invoke(): Boolean {
        try {
            return true
        } catch (e: Exception) {
            Log.e("QuotaManagerV2", "停止时配额处理失败", e)
            return false
        }
    }
}
