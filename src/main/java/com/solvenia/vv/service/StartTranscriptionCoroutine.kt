/*
 * Rebuilds and restarts the Azure conversation transcriber after a delay, as one reconnect
 * attempt. It releases the old recognizer, builds a speech config from the configured
 * subscription, attaches listeners and waits for startTranscribingAsync to finish, then updates
 * the owner's retry counters. Any exception hands control back to owner.scheduleReconnect.
 */
package com.solvenia.vv.service

import android.util.Log
import com.microsoft.cognitiveservices.speech.PropertyId
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.transcription.ConversationTranscriber
import kotlinx.coroutines.delay

internal suspend fun startTranscriptionCoroutine(
    retryDelayMs: Long,
    owner: AzureSpeechService,
    onResult: (String, Boolean, String, String, Long) -> Unit,
    onError: (String) -> Unit,
    onVolumeLevel: (Int) -> Unit,
    onRestart: (() -> Unit)?,
    retryCount: Int
) {
    delay(retryDelayMs)
    // If transcription stopped during the delay, the attempt is dropped and all retry state is
    // reset to zero.
    if (!owner.transcribing) {
        owner.retryPending = false
        owner.retryCount = 0
        owner.lastRetryTime = 0
        owner.failureCount = 0
        return
    }
    try {
        owner.releaseRecognizer()
        // A missing Azure config throws, and the catch block turns that into another scheduled
        // reconnect.
        val cfg = owner.configManager.getAzureSpeechConfig() ?: throw Exception("Azure配置未加载")
        val speechConfig = SpeechConfig.fromSubscription(cfg.subscriptionKey, cfg.region)
        speechConfig.setSpeechRecognitionLanguage(cfg.language)
        // Diarized interim results let partial text carry speaker ids; segments end after 2 s of
        // silence, and the session waits up to 5 s for speech to begin.
        speechConfig.setProperty(PropertyId.SpeechServiceResponse_DiarizeIntermediateResults, "true")
        speechConfig.setProperty(PropertyId.Speech_SegmentationSilenceTimeoutMs, "2000")
        speechConfig.setProperty(PropertyId.SpeechServiceConnection_InitialSilenceTimeoutMs, "5000")
        if (!cfg.endpoint.isNullOrEmpty()) {
            speechConfig.setEndpointId(cfg.endpoint)
        }
        val audioConfig = AudioConfig.fromDefaultMicrophoneInput()
        owner.transcriber = ConversationTranscriber(speechConfig, audioConfig)
        owner.attachListeners(onResult, onError, onVolumeLevel, onRestart)
        // get() blocks this coroutine's thread until the start completes or throws.
        owner.transcriber!!.startTranscribingAsync().get()
        owner.transcribing = true
        // Reconnects less than 5 s apart count as failures; otherwise the counters are reset
        val retryTime = System.currentTimeMillis()
        // With no earlier retry, the gap counts as infinite. Gaps of 5 s or more reset the
        // counters only while failureCount is below 2; for example, failureCount 2 with a 10 s gap
        // leaves both counters as they are.
        val timeSinceLastRetry = if (owner.lastRetryTime > 0) retryTime - owner.lastRetryTime else Long.MAX_VALUE
        if (timeSinceLastRetry < 5000) {
            owner.failureCount++
        } else if (owner.failureCount < 2) {
            owner.retryCount = 0
            owner.failureCount = 0
        }
        owner.lastRetryTime = retryTime
        owner.retryPending = false
    } catch (e: Exception) {
        Log.e("AzureSpeechService", "重连失败（第 ${owner.retryCount} 次）: ${e.message}", e)
        // This function's retryCount parameter is forwarded in the slot where the cancel handler
        // passes 3.
        owner.scheduleReconnect(onResult, onError, onVolumeLevel, onRestart, owner.retryCount, retryCount)
    }
}
