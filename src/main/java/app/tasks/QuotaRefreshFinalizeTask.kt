/*
 * Syncs quota on the IO dispatcher, then always dismisses the init progress dialog and clears the
 * quota flags, even when the sync throws; an exception still reaches the caller.
 */
package app.tasks

import app.voice.QuotaSyncLambda
import com.solvenia.vv.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun quotaRefreshFinalizeTask(activity: MainActivity) {
    // 同步quota，无论成功与否都更新界面
    try {
        val quotaManager = activity.quotaManager
        withContext(Dispatchers.IO) { QuotaSyncLambda(quotaManager).invoke() }
    } finally {
        activity.dismissInitProgressDialog()
        activity.clearQuotaFlags()
    }
}
