/*
 * Polls while recording is live and, once no activity has been seen for timeoutMs, sets the
 * no-content risk step and raises the inactivity flag.
 */
package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.VoiceRecordLiveViewModel
import kotlinx.coroutines.delay

/**
 * 超时检测
 */
class VoiceRecordTimeoutCheck(
    private val viewModel: VoiceRecordLiveViewModel,
    private val timeoutMs: Long,
    private val checkIntervalMs: Long
) {
    suspend fun check() {
        // 检查上次活动有长时间没有响应了
        while (viewModel.recordingLive.value == true) {
            delay(checkIntervalMs)
            val now = System.currentTimeMillis()
            // recordingLive is rechecked because recording may stop during the delay; with
            // timeoutMs 30000, activity 31000 ms ago triggers.
            if (now - viewModel.lastActivityAt >= timeoutMs && viewModel.recordingLive.value == true) {
                // 超过超时时间无活动，标记为无内容
                viewModel.detectRiskStep = DetectRiskStep.NO_CONTENT
                viewModel.inactivityTimeoutLive.value = true
                return
            }
        }
    }
}
