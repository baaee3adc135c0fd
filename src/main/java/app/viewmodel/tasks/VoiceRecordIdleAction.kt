package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.VoiceRecordLiveViewModel

/**
 * 语音录制页面的空操作任务，不执行任何操作。
 */
class VoiceRecordIdleAction(
    val viewModel: VoiceRecordLiveViewModel,

) {
    /** 不执行任何操作 */
    suspend operator fun invoke() {
    }
}
