package app.tts

import android.util.Log
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import java.util.concurrent.CancellationException

class SignedUrlLambda(private val activity: TextToSpeechResultActivity, private val fallbackUrl: String) {
    // Returns the signed URL, or the fallback URL when none could be obtained
    suspend fun run(): String {
        try {
            val apiService = activity.apiService
            // A null noteId throws here, and the generic catch below turns that into the
            // fallback URL.
            val noteId = activity.noteId!!
            val response = apiService.generateSignedUrlForTTS(noteId)
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val signedUrl = response.body()?.data
                if (!signedUrl.isNullOrBlank()) {
                    return signedUrl
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("TTS_Result", "[结果页面] 签名URL生成异常: " + e.message)
        }
        return fallbackUrl
    }
}
