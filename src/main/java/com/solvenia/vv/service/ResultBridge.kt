/*
 * Turns a five-argument recognition callback into a RecognitionResult and passes it to the owning
 * VoiceprintService's onSuccessCallback. invoke only reorders its arguments for emit, which fills
 * in a default speaker, a colour and a display name. For any mode value the result is built the
 * same way, and it is dropped when no callback is set.
 */
package com.solvenia.vv.service

class ResultBridge(
    private val owner: VoiceprintService,
    private val mode: Int
) : Function5<String, Boolean, String?, String?, Long, Unit> {

    private fun emit(timestamp: Long, is_final: Boolean, text: String, speaker_id: String?, speaker_color: String?) {
        when (this.mode) {
            0 -> {
                val defaultSpeaker = "speaker_1"
                // A null speaker_id falls back to "speaker_1". assignColor is asked for a colour
                // only when none came with the result.
                val speaker = speaker_id ?: defaultSpeaker
                val color = speaker_color ?: VoiceprintService.assignColor(owner, speaker)

                // "Guest-3" becomes "人物3". A null id, or any id without the Guest- prefix, gets
                // "人物1".
                val speakerName = if (speaker_id != null && speaker_id!!.startsWith("Guest-")) {
                    "人物" + speaker_id!!.removePrefix("Guest-")
                } else {
                    "人物1"
                }

                // The same timestamp is passed in both positions after the colour.
                val result = RecognitionResult(
                    text,
                    speaker,
                    speakerName,
                    color,
                    timestamp,
                    timestamp,
                    is_final
                )
                owner.onSuccessCallback?.invoke(result)
            }
            else -> {
                val defaultSpeaker = "speaker_1"
                val speaker = speaker_id ?: defaultSpeaker
                val color = speaker_color ?: VoiceprintService.assignColor(owner, speaker)

                val speakerName = if (speaker_id != null && speaker_id!!.startsWith("Guest-")) {
                    "人物" + speaker_id!!.removePrefix("Guest-")
                } else {
                    "人物1"
                }

                val result = RecognitionResult(
                    text,
                    speaker,
                    speakerName,
                    color,
                    timestamp,
                    timestamp,
                    is_final
                )
                owner.onSuccessCallback?.invoke(result)
            }
        }
    }

    override fun invoke(text: String, is_final: Boolean, speaker_id: String?, speaker_color: String?, timestamp: Long) {
        emit(timestamp, is_final, text, speaker_id, speaker_color)
    }
}
