/*
 * Forwards interim speaker-attributed transcripts to onResult on the main thread, with false as
 * the second argument, a colour from owner.getSpeakerColor and a timestamp in whole seconds. It
 * also emits a simulated volume level.
 */
package com.solvenia.vv.service

import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.transcription.ConversationTranscriptionEventArgs
import com.microsoft.cognitiveservices.speech.util.EventHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RecognizingEventHandler(
    private val owner: AzureSpeechService,
    private val onResult: (String, Boolean, String, String, Long) -> Unit,
    private val onVolumeLevel: (Int) -> Unit
) : EventHandler<ConversationTranscriptionEventArgs> {
    override fun onEvent(s: Any?, e: ConversationTranscriptionEventArgs) {
        val event = e
        if (event.result.reason === ResultReason.RecognizingSpeech) {
            val transcript = event.result.text
            // A missing speaker id becomes "Unknown", which also picks its colour.
            val speakerId = event.result.speakerId ?: "Unknown"
            val timestamp = System.currentTimeMillis() / 1000
            val speakerColor = owner.getSpeakerColor(speakerId)
            if (transcript!!.isNotEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {
                    onResult(transcript, false, speakerId, speakerColor, timestamp)
                }
            }
        }
        // The SDK reports no input level here, so a simulated level is emitted while speech is recognized
        if (event.result.reason === ResultReason.RecognizingSpeech) {
            // Math.random() is in [0, 1), so db falls in 20..79; for example, 0.5 gives 50.
            val db = (Math.random() * 60 + 20).toInt()
            CoroutineScope(Dispatchers.Main).launch {
                onVolumeLevel(db)
            }
        }
    }
}
