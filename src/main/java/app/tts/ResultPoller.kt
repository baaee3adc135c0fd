/*
 * Polls the note detail until its audio file id resolves to a signed URL or the activity's timeout
 * passes. Each loop checks the elapsed time since pollStartTime, waits pollInterval, then loads
 * the note and signs the id on Dispatchers.IO. Both success and timeout clear isPolling and hide
 * the loading view. Errors are only logged and the loop tries again. pollStartTime must be set
 * before the call, because the timeout is measured from it.
 */
package app.tts

import android.util.Log
import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * 结果轮询任务
 */
class ResultPoller(private val activity: TextToSpeechResultActivity) {
    
    suspend fun poll(scope: CoroutineScope) {
        while (scope.isActive) {
            // The check runs before the delay, so a request may still start up to one pollInterval
            // after the deadline.
            if (System.currentTimeMillis() - activity.pollStartTime >= activity.pollTimeout) {
                // 超时：停止轮询并提示
                activity.isPolling = false
                activity.binding.loadingView.visibility = View.GONE
                Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show()
                return
            }
            
            delay(activity.pollInterval)
            
            try {
                val response = withContext(Dispatchers.IO) {
                    NoteDetailLoader(activity).load()
                }
                
                if (response.isSuccessful && response.body()?.isSuccess() == true) {
                    val audioFileId = response.body()?.data?.resultUrl
                    
                    // A missing id or an empty signed URL falls through to the next round.
                    if (!audioFileId.isNullOrEmpty()) {
                        activity.audioUrl = withContext(Dispatchers.IO) {
                            SignedUrlLambda(activity, audioFileId).run()
                        }
                        
                        if (!activity.audioUrl.isNullOrEmpty()) {
                            activity.isPolling = false
                            activity.isLoadingAudio = false
                            activity.binding.loadingView.visibility = View.GONE
                            activity.onAudioReady()
                            return
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the loop ends together with its scope.
                throw e
            } catch (e: Exception) {
                Log.e("TTS_Result", "[结果页面] 轮询异常", e)
            }
        }
    }
}
