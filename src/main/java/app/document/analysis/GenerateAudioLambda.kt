package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.CoroutineScope

/** The questions already asked about the note, counted in its local Q&A history (the non-member limit). */
class GenerateAudioLambda(
    private val activity: DocumentAnalysisReportActivity,
    private val noteId: String
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int = HistoryCountTask(activity, noteId).run()
}
