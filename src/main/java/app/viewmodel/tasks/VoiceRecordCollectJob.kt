/*
 * Feeds every record from voiceprintService.recordFlow to a VoiceRecordLiveCollector bound to this
 * view model.
 */
package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.VoiceRecordLiveViewModel

internal suspend fun VoiceRecordLiveViewModel.collectVoiceRecords() {
    // SharedFlow 不会结束，收集会一直挂起
    voiceprintService.recordFlow.collect(VoiceRecordLiveCollector(this, 1))
}
