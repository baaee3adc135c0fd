/*
 * Reports readiness by returning whatever the speech service's prepareRecognizer call returns.
 */
package app.voice

import com.solvenia.vv.service.AzureSpeechService

class CheckServiceReady(
    private val serviceRef: AzureSpeechService
) {
    suspend operator fun invoke(): Boolean {
        return serviceRef.prepareRecognizer()
    }
}
