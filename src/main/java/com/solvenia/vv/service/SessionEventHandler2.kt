/*
 * Clears owner.transcribing on a session event unless a reconnect is pending, since
 * startTranscriptionCoroutine drops a retry once that flag is false.
 */
package com.solvenia.vv.service

import com.microsoft.cognitiveservices.speech.SessionEventArgs
import com.microsoft.cognitiveservices.speech.util.EventHandler

internal class SessionEventHandler2(
    private val owner: AzureSpeechService
) : EventHandler<SessionEventArgs> {
    override fun onEvent(s: Any?, e: SessionEventArgs) {
        e.sessionId
        if (!owner.retryPending) {
            owner.transcribing = false
        }
    }
}
