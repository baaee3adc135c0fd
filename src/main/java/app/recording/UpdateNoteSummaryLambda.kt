/*
 * Suspend block that sends summary to the fragment's apiService as the single map entry
 * "summary_data" for noteId and returns the call's result; it ignores the scope.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.CoroutineScope

class UpdateNoteSummaryLambda(
    private val fragment: RecordingDetailFragment,
    private val noteId: String,
    private val summary: String
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return fragment.apiService.updateNoteSummary(
            noteId,
            mapOf("summary_data" to summary)
        )
    }
}
