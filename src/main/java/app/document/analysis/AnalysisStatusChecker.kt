/*
 * Fetches the note's analysis through the progress activity. If the status is TYPE_MISMATCH and
 * the activity's mismatchHandled flag is false, it asks the activity to show the mismatch. The
 * activity's flags are only read here, and any exception is logged and swallowed.
 */
package app.document.analysis

import android.util.Log
import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import java.util.Locale

/**
 * 检测分析状态
 */
class AnalysisStatusChecker(
    private val activity: DocumentAnalysisProgressActivity,
    private val noteId: String
) {
    suspend fun check() {
        try {
            val stage: DocumentAnalysisResponse = activity.loadAnalysis(noteId) ?: return
            // Uppercasing with Locale.ROOT makes the match case-insensitive, so "type_mismatch"
            // also passes; a null status fails both tests and returns.
            val status = stage.analysisStatus?.uppercase(Locale.ROOT)
            if (status != "TYPE_MISMATCH" && status != "TYPE_CHECKING") {
                return
            }
            if (activity.mismatchHandled) {
                return
            }
            if (!activity.typeCheckingSeen && status != "TYPE_MISMATCH") {
                return
            }
            if (status == "TYPE_MISMATCH") {
                activity.showTypeMismatch(
                    stage.scenario ?: activity.fallbackScenario ?: "未知",
                    stage.detectedScenario ?: "未知",
                    stage.noteId
                )
            }
        } catch (e: Exception) {
            Log.e("DocumentAnalysisProgress", "[进度页面] onResume检测状态异常", e)
        }
    }
}
