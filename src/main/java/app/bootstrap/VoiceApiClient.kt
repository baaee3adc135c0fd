package app.bootstrap

import com.solvenia.vv.data.api.QuickNoteApiService
import org.koin.java.KoinJavaComponent

// The app's API client as the startup tasks reach it: the one Koin provides
internal object VoiceApiClient {
    val service: QuickNoteApiService
        get() = KoinJavaComponent.get(QuickNoteApiService::class.java)
}
