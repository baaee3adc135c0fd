/*
 * Drives a server-side summary. triggerSummary starts the summary, and pollStatus queries its
 * status on the IO dispatcher until the status reads ready or failed, returning that result
 * unchanged. If the time budget runs out first, pollStatus returns status running with null model
 * and json, so callers must read running as a timeout.
 */
package app.voice

import android.content.Context
import com.solvenia.vv.data.api.QuickNoteApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class StatusPoller(context: Context, val api: QuickNoteApiService) {

    /** Asks the server for the note's summary with its default model (SummaryTrigger). */
    suspend fun triggerSummary(noteId: String): Boolean = SummaryTrigger(noteId, null, this).trigger()

    // Polls until the summary is ready or failed, or the timeout runs out.
    suspend fun pollStatus(noteId: String, timeoutMs: Long, intervalMs: Long): SummaryResult {
        val start = System.currentTimeMillis()
        var pollCount = 0

        // With timeoutMs 10000 and intervalMs 2000, up to about five queries run; a timeout of
        // zero or less runs none and returns running at once.
        while (System.currentTimeMillis() - start < timeoutMs) {
            pollCount++
            val t = System.currentTimeMillis()
            val result = withContext(Dispatchers.IO) { SummaryQueryTask(noteId, this@StatusPoller).query() }
            if (result.status == "ready") {
                val elapsed = System.currentTimeMillis() - start
                return result
            }
            if (result.status == "failed") {
                val elapsed = System.currentTimeMillis() - start
                return result
            }
            delay(intervalMs)
        }
        val elapsed = System.currentTimeMillis() - start
        return SummaryResult("running", null, null)
    }
}
