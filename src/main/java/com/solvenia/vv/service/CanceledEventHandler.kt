/*
 * Reacts to a cancelled Azure conversation transcription. Network failures during an active
 * session with no retry pending go to owner.scheduleReconnect. Other errors are reported through
 * onError on the main thread, and every path except reconnecting clears owner.transcribing.
 */
package com.solvenia.vv.service

import android.util.Log
import com.microsoft.cognitiveservices.speech.CancellationErrorCode
import com.microsoft.cognitiveservices.speech.CancellationReason
import com.microsoft.cognitiveservices.speech.transcription.ConversationTranscriptionCanceledEventArgs
import com.microsoft.cognitiveservices.speech.util.EventHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CanceledEventHandler(
    private val owner: AzureSpeechService,
    private val onResult: (String, Boolean, String, String, Long) -> Unit,
    private val onError: (String) -> Unit,
    private val onVolumeLevel: (Int) -> Unit,
    private val onRestart: (() -> Unit)?
) : EventHandler<ConversationTranscriptionCanceledEventArgs> {
    override fun onEvent(s: Any?, e: ConversationTranscriptionCanceledEventArgs) {
        val event = e
        Log.e("AzureSpeechService", "Transcription canceled: ${event.reason}")
        if (event.reason === CancellationReason.Error) {
            Log.e("AzureSpeechService", "Error code: ${event.errorCode}, Details: ${event.errorDetails}")
            val errorCode = event.errorCode
            val errorDetails = event.errorDetails
            // A connection failure is recognised by its error code or by any of three substrings
            // in the details, matched case-sensitively.
            val isNetworkError = errorCode === CancellationErrorCode.ConnectionFailure ||
                    errorDetails.contains("WS_OPEN_ERROR") ||
                    errorDetails.contains("Connection failed") ||
                    errorDetails.contains("no connection to the remote host")
            // A network error that arrives while a retry is already pending, or after
            // transcription has stopped, falls to the error branch instead of a second reconnect;
            // owner.retryCount and 3 are passed through unchanged.
            if (isNetworkError && owner.transcribing && !owner.retryPending) {
                owner.scheduleReconnect(onResult, onError, onVolumeLevel, onRestart, owner.retryCount, 3)
            } else {
                // An auth failure only changes the message prefix. These checks ignore case, so
                // details containing "401" anywhere count as an auth failure.
                val isAuthError = errorCode === CancellationErrorCode.AuthenticationFailure ||
                        errorDetails.contains("Authentication", ignoreCase = true) ||
                        errorDetails.contains("401", ignoreCase = true) ||
                        errorDetails.contains("认证", ignoreCase = true)
                CoroutineScope(Dispatchers.Main).launch {
                    val message = if (isAuthError) {
                        "Authentication failed: ${event.errorDetails}"
                    } else {
                        "Transcription error: ${event.errorDetails}"
                    }
                    onError(message)
                }
                // Cleared at once on the calling thread, while onError runs later on the main
                // dispatcher.
                owner.transcribing = false
            }
        } else {
            // Any other cancellation reason ends transcription without a callback.
            owner.transcribing = false
        }
    }
}
