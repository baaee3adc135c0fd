/*
 * Runs deleteNote on the IO dispatcher, then resumes on the caller's context to react to the
 * response. On success it shows a toast, sets needs_refresh in refresh_flags and finishes the
 * activity. Otherwise it logs the error and shows it to the user.
 */
package app.tts

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.voice.CancellationUtils
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Deletes the result on the IO dispatcher, then flags the list for refresh and closes the page.
 */
internal class DeleteResultCoroutine(private val activity: TextToSpeechResultActivity) {
    suspend fun run() {
        try {
            val response = withContext(Dispatchers.IO) {
                deleteNote(activity)
            }
            // Only the HTTP status is checked here; the body is not inspected for a success flag.
            if (response.isSuccessful) {
                Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show()
                activity.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("needs_refresh", true)
                    .apply()
                activity.finish()
            } else {
                val err = response.message() ?: "删除失败"
                Log.e("TTS_Result", "[结果页面] 删除失败: $err")
                Toast.makeText(activity, err, Toast.LENGTH_SHORT).show()
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            Log.e("TTS_Result", "[结果页面] 删除异常", e)
            // Errors that CancellationUtils classifies as cancellations are logged but not shown
            // to the user.
            if (!CancellationUtils.isCancelledException(e)) {
                activity.showError("删除失败: ${e.message}")
            }
        }
    }
}
