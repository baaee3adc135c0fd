package app.voice

import com.solvenia.vv.service.AzureSpeechService
import kotlin.jvm.internal.Ref

class CheckServiceReady(
    private val serviceRef: Ref.ObjectRef<AzureSpeechService>
) {
    suspend operator fun invoke(): Boolean {
        // The reference must already hold a service when this runs.
        return serviceRef.element!!.prepareRecognizer()
    }
}
