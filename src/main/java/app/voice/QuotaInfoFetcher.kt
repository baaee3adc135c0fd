/*
 * Reads the current quota from QuotaManager. A first failure is logged and one more call is made;
 * if that call throws, the exception reaches the caller.
 */
package app.voice

import android.util.Log
import com.solvenia.vv.data.repository.QuotaInfo

/**
 * 当前配额信息查询器
 */
class QuotaInfoFetcher(
    private val manager: QuotaManager
) {
    /**
     * 获取当前配额信息，出错时重试一次
     * @return 当前配额信息
     */
    suspend fun fetch(): QuotaInfo? {
        return try {
            return manager.getQuotaInfo()
        } catch (e: Exception) {
            Log.e("QuotaManagerV2", "获取当前配额信息异常", e)
            manager.getQuotaInfo()
        }
    }
}
