/*
 * One View.OnClickListener whose action code selects the behaviour: 0 pauses or resumes based on
 * isRecording, 1 stops, 2 resumes, 3 queues a report event and then stops, and any other value
 * toggles speaker mode. All state and work belong to the activity.
 */
package app.recording

import android.view.View
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

// ==================== 点击处理器 ====================
/**
 * 录音页各按钮及人物开关的统一 onClick 实现。
 */
class VoiceRecordClickListener(
    private val activity: VoiceRecordLiveActivity,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> { // 暂停/继续
                if (activity.isRecording) {
                    activity.pauseRecording(PauseReason.MANUAL)
                } else {
                    activity.resumeRecording()
                }
            }
            1 -> { // 停止录音
                activity.stopRecording()
            }
            2 -> { // 继续录音
                activity.resumeRecording()
            }
            3 -> { // 停止录音（带上报）
                // 上报：点击语音录制-停止录音
                activity.eventReportService.enqueueEvent(
                    title = "点击语音录制-停止录音",
                    pageName = "VoiceRecordLiveActivity",
                    userId = activity.tokenManager.getUserId()
                )
                activity.stopRecording()
            }
            else -> { // 人物开关：切换人物模式
                activity.speakerModeEnabled = !activity.speakerModeEnabled
                // The adapter is updated and fully redrawn only when its interactive flag actually
                // differs from the new mode.
                if (activity.transcriptionAdapter.interactive != activity.speakerModeEnabled) {
                    activity.transcriptionAdapter.interactive = activity.speakerModeEnabled
                    activity.transcriptionAdapter.notifyDataSetChanged()
                }
                activity.updateButtonState()
                // The hint is rewritten only while it is visible and not showing the
                // sensitive-content warning, so a toggle never replaces that warning.
                if (activity.binding.layoutHint.visibility == View.VISIBLE &&
                    activity.binding.tvHint.text != "请注意内容可能包含敏感信息") {
                    activity.binding.tvHint.text = if (activity.speakerModeEnabled) {
                        "点击人物更改备注，双击可修改内容"
                    } else {
                        "双击可修改内容"
                    }
                }
            }
        }
    }
}
