/*
 * Suspend wrapper that hands back the Boolean from prepareRecognizer() as is.
 */
package app.recording

import com.solvenia.vv.service.AzureSpeechService

/**
 * ServiceStatusLambda
 * Returns service.prepareRecognizer().
 */
class ServiceStatusLambda(private val service: AzureSpeechService) {
    suspend fun invoke(): Boolean = service.prepareRecognizer()
}
