/*
 * Refreshes one recording's detail in three steps using the fragment's context: a best-effort
 * quota report on the IO dispatcher, a summary trigger on IO, then a detail reload through the
 * fragment's view model.
 */
package app.recording

import app.voice.QuotaManager
import app.voice.StatusPoller
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecordingDetailSync(
    private val fragment: RecordingDetailFragment,
    private val recordingId: String
) {
    /**
     * 刷新录音详情数据
     */
    suspend fun run() {
        // 失败时忽略，继续后续处理
        try {
            val quotaManager = QuotaManager(fragment.requireContext())
            withContext(Dispatchers.IO) {
                quotaManager.reportAbnormalQuota()
            }
        } catch (e: Exception) {
        }

        val statusPoller = StatusPoller(
            fragment.requireContext(),
            fragment.apiService
        )

        // Unlike the quota step, a failure here propagates out of run() and skips the detail
        // reload.
        withContext(Dispatchers.IO) {
            statusPoller.triggerSummary(recordingId)
        }
        fragment.viewModel.loadRecordingDetail(recordingId)
    }
}
