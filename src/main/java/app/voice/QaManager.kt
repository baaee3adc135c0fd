package app.voice

import okhttp3.OkHttpClient

/** The HTTP client FileDownloader fetches files with. */
object QaManager {
    val client = OkHttpClient()
}
