/*
 * Downloads the synthesized audio into the app's external Downloads directory on the IO
 * dispatcher, then hands the saved file to the result activity for playback. Success and failure
 * both remove the pending callback from the activity's handler, and they dismiss and clear the
 * progress dialog only when stopRequested is set.
 */
package app.tts

import android.os.Environment
import android.util.Log
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.voice.CancellationUtils
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

class DownloadAudioTask(
    private val activity: TextToSpeechResultActivity,
    private val callback: Runnable,
    private val stopRequested: Ref.BooleanRef
) {
    suspend operator fun invoke() {
        try {
            // The timestamp suffix keeps repeated downloads of the same title from overwriting
            // each other, and a null audioTitle falls back to the default label.
            val fileName = "${activity.audioTitle ?: "语音"}_${System.currentTimeMillis()}.mp3"
            val downloadDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val file = File(downloadDir, fileName)
            withContext(Dispatchers.IO) { DownloadToFileCoroutine(activity, file).run() }
            file.absolutePath

            activity.handler.removeCallbacks(callback)
            if (stopRequested.element) {
                activity.progressDialog?.dismiss()
                activity.progressDialog = null
            }

            TextToSpeechResultActivity.playResult(activity, file)
        } catch (e: Exception) {
            // Coroutine cancellation is rethrown so the caller's scope sees it rather than having
            // it reported as a download failure.
            if (e is CancellationException) throw e
            Log.e("TTS_Result", "[结果页面] 下载失败", e)
            activity.handler.removeCallbacks(callback)
            if (stopRequested.element) {
                activity.progressDialog?.dismiss()
                activity.progressDialog = null
            }
            if (!CancellationUtils.isCancelledException(e)) {
                activity.showError("下载失败: ${e.message}")
            }
        }
    }

}
