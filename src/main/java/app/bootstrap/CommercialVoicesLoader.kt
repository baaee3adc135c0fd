/*
 * Fetches the commercial voice list from QuickNoteApiService and stores it in
 * CommercialVoiceCache; any exception is logged under the tag QuickNoteApp rather than thrown.
 */
package app.bootstrap

import android.util.Log
import app.voice.CommercialVoiceCache
import com.solvenia.vv.QuickNoteApplication
import com.solvenia.vv.data.api.QuickNoteApiService

// 加载商用音效列表
class CommercialVoicesLoader(private val application: QuickNoteApplication) {
    suspend fun load() {
        try {
            val apiService by kotlin.lazy(kotlin.LazyThreadSafetyMode.SYNCHRONIZED, ServiceLookupLambda(application, 6))
            val repo = CommercialVoiceCache.getInstance(application)
            val response = (apiService as QuickNoteApiService).getCommercialVoices()

            // Saves only when both the HTTP status and the body's own success flag pass; otherwise
            // the cache is not written.
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                // A successful body with null data still saves, as an empty list, instead of
                // skipping the save.
                val voices = response.body()?.data ?: emptyList()
                repo.saveVoices(voices)
            } else {
                response.body()?.message
            }
        } catch (e: Exception) {
            Log.e("QuickNoteApp", "拉取商用音效列表异常", e)
        }
    }
}
