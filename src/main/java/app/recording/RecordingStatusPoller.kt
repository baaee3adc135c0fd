/*
 * Refreshes a note's summary state in the view model with one status query, followed by a
 * retrigger, an immediate publish, or polling. A ready result with JSON is written to
 * mutableStatus and mutableResult and passed to PublishSummaryTask, which ends the run. Otherwise
 * status is set to running and pollStatus runs. Its final status and JSON replace the view model
 * values, and a result is published only when it is ready and has JSON.
 */
package app.recording

import app.voice.StatusPoller
import app.voice.SummaryQueryTask
import com.solvenia.vv.ui.voice.RecordingDetailViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecordingStatusPoller(
    private val viewModel: RecordingDetailViewModel,
    private val noteId: String
) {

    /**
     * 执行刷新状态
     */
    suspend fun run() {
        val statusPoller = StatusPoller(
            viewModel.getApplication(),
            viewModel.apiService
        )

        // 查询当前摘要状态
        val summaryQueryResult = withContext(Dispatchers.IO) {
            SummaryQueryTask(noteId, statusPoller).query()
        }

        val normalStatus = summaryQueryResult.status
        val normalJson = summaryQueryResult.json

        // After a retrigger, control also falls through to polling. An unknown or failed status
        // that still has JSON skips the retrigger but polls.
        if ((normalStatus == "unknown" || normalStatus == "failed") && normalJson == null) {
            // 状态未知或失败且没有结果时，重新触发摘要
            withContext(Dispatchers.IO) {
                statusPoller.triggerSummary(noteId)
            }
        } else if (normalStatus == "ready" && normalJson != null) {
            // 已就绪：直接更新结果并处理
            viewModel.mutableStatus.value = "ready"
            viewModel.mutableResult.value = normalJson

            withContext(Dispatchers.IO) { PublishSummaryTask(viewModel, noteId, normalJson).run() }

            return
        }

        // 轮询状态直至结束
        viewModel.mutableStatus.value = "running"

        val pollResult = statusPoller.pollStatus(noteId, 60000L, 2000L)

        viewModel.mutableStatus.value = pollResult.status
        val lastJson = pollResult.json
        // This runs even when the poll returns no JSON, which replaces any earlier result with
        // null.
        viewModel.mutableResult.value = lastJson

        if (lastJson != null && pollResult.status == "ready") {
            withContext(Dispatchers.IO) { PublishSummaryTask(viewModel, noteId, lastJson).run() }
        }
    }
}
