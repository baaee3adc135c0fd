/*
 * Runs the quota sync on the IO dispatcher and returns its result, with no dialog or flag cleanup
 * afterwards.
 */
package app.tasks

import app.voice.QuotaSyncLambda
import com.solvenia.vv.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun quotaRefreshSimpleTask(activity: MainActivity): Any? {
    // 同步quota
    val quotaManager = activity.quotaManager
    return withContext(Dispatchers.IO) { QuotaSyncLambda(quotaManager).invoke() }
}
