/*
 * Collects completed speeches from the voiceprint service and records each recognition result in
 * the matching entry of the view model's recognizingSpeakerList, then optionally hands the speech
 * to the service's speaker call; collect suspends as long as the flow keeps emitting.
 */
package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.VoiceRecordLiveViewModel

/**
 * 2. 声纹识别结果，填充到当前识别中的 recognizingSpeakerList
 */
class VoiceRecordFlowCollector2(
    private val viewModel: VoiceRecordLiveViewModel
) {
    suspend fun collect() {
        viewModel.voiceprintService
            .completeSpeeches
            .collect { speech ->
                val recognized = speech.voiceprintViopResult.isRecognized()

                speech.voiceprintViopResult.isRecognized().log(TAG, "是否识别成功")

                // An entry matches when its data equals the speech; with no match the list is left
                // untouched.
                val item = viewModel.recognizingSpeakerList.firstOrNull { item -> item.data == speech }

                if (item != null) {
                    // A copy is reassigned to the property, but the item itself is mutated in
                    // place, so the same object sits in both lists.
                    val list = viewModel.recognizingSpeakerList.toMutableList()

                    item.isRecognized = recognized

                    // Unrecognized speakers get defaultSpeakerName instead of the matched name.
                    item.speakerName = if (recognized) {
                        speech.matchedName
                    } else {
                        defaultSpeakerName
                    }

                    list[list.indexOf(item)] = item

                    viewModel.recognizingSpeakerList = list
                }

                // 喇叭，声纹注册
                if (Configs.enableSpeaker) {
                    // This runs only when Configs.enableSpeaker is set, and it is called with an
                    // empty callback.
                    viewModel.voiceprintService.speaker(speech) {
                    }
                }
            }
    }
}
