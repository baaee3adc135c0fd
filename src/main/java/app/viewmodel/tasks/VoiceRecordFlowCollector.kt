/*
 * Feeds two recognition flows into the voice recording view model: result lists become a
 * de-duplicated speaker list, and numeric values become the audio level.
 */
package app.viewmodel.tasks

import com.solvenia.vv.service.RecognitionResult
import com.solvenia.vv.service.SpeakerInfo
import com.solvenia.vv.ui.viewmodel.VoiceRecordLiveViewModel
import kotlinx.coroutines.flow.FlowCollector

// Mode 0 collects recognition results into the speaker list; any other mode collects the audio level.
class VoiceRecordFlowCollector(val viewModel: VoiceRecordLiveViewModel, val mode: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val results = value as List<RecognitionResult>
                results.size
                val data = viewModel.moderationResults
                val pairs = ArrayList<Pair<String, String>>(results.size)
                for (result in results) {
                    pairs.add(Pair(result.speakerId, result.speakerName))
                }
                // distinct compares whole (speakerId, speakerName) pairs and keeps first-seen
                // order, so one id with two names yields two entries; for example,
                // [(a,Ann),(a,Ann),(b,Bo)] gives [a, b].
                val distinctPairs = pairs.distinct()
                val speakers = ArrayList<SpeakerInfo>(distinctPairs.size)
                for ((speakerId, speakerName) in distinctPairs) {
                    // Every speaker is built with null for the third field and true for the
                    // fourth.
                    speakers.add(SpeakerInfo(speakerId, speakerName, null, true))
                }
                // The whole list replaces the previous value of moderationResults rather than
                // being appended to it.
                data.value = speakers
            }
            else -> {
                // Any Number type is accepted; for example, an Int 3 becomes 3.0f.
                val floatValue = (value as Number).toFloat()
                viewModel.audioLevel.value = floatValue
            }
        }
    }
}
