/*
 * Waits for the activity's isBusy flag to clear by polling every 50 ms, then sends an update with
 * all three sync flags false, and logs any exception without rethrowing it.
 */
package app.sync

import android.util.Log
import com.solvenia.vv.data.api.UpdateSyncSettingsRequest
import com.solvenia.vv.ui.sync.SyncSettingsActivity
import kotlinx.coroutines.delay

suspend fun SyncSettingsActivity.SyncDisableCoroutine() {
    // 等待进行中的操作结束
    while (isBusy) {
        delay(50)
    }

    try {
        val request = UpdateSyncSettingsRequest(false, false, false)

        SyncSettingsActivity.getApiService(this).updateSyncSettings(request)
    } catch (e: Exception) {
        Log.e("SyncSettingsActivity", "关闭同步开关失败", e)
    }
}
