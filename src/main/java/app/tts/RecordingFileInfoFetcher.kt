/*
 * Fetches a note's recording file record through the activity's API service and fills the progress
 * screen from it. It stores the record id as the transcription id, shows a display file name, and
 * passes the record to showFileInfo with checkStatus off. A failed HTTP call or a non-success body
 * shows the server message or a default text, and missing data shows a fixed error. Cancellation
 * is rethrown, and any other exception is logged and shown unless CancellationUtils classifies it
 * as cancelled.
 */
package app.tts

import android.util.Log
import android.view.View
import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity
import java.util.concurrent.CancellationException
import app.voice.CancellationUtils

class RecordingFileInfoFetcher(
    private val activity: TextToSpeechProgressActivity,
    private val noteId: String
) {
    suspend fun run() {
        try {
            val response =
                activity
                    .apiService()
                    .getRecordingFileByNoteId(noteId)

            if (response.isSuccessful &&
                response.body()?.isSuccess() == true
            ) {
                val info = response.body()?.data
                if (info != null) {
                    // A null id clears transcriptionId to null rather than keeping an earlier
                    // value.
                    activity.transcriptionId =
                        info.id?.toString()

                    val status = info.transcriptionStatus

                    var displayFileName = info.fileName
                    if (displayFileName == null) {
                        // The fallback name is the last path segment without its query, so a URL
                        // ending in "/rec.m4a?sig=x" gives "rec.m4a".
                        displayFileName =
                            info.fileUrl?.substringAfterLast("/")?.substringBefore("?")
                    }
                    // When no usable name is found, the label's text and visibility are left as
                    // they were.
                    if (!displayFileName.isNullOrEmpty()) {
                        activity.binding.fileNameText.text =
                            displayFileName
                        activity.binding.fileNameText.visibility =
                            View.VISIBLE
                    }

                    TextToSpeechProgressActivity.showFileInfo(activity, info, checkStatus = false)
                } else {
                    activity.showError("无法获取文件信息")
                }
            } else {
                val errorMessage =
                    response.body()?.message
                        ?: "获取文件信息失败"
                Log.e(
                    "TextToSpeechProgress",
                    "[进度页面] 获取录音文件信息失败: $errorMessage",
                )
                activity.showError(errorMessage)
            }
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so it must be rethrown here or the handler
            // below would absorb the coroutine's cancellation.
            throw e
        } catch (e: Exception) {
            Log.e(
                "TextToSpeechProgress",
                "[进度页面] 获取录音文件信息异常",
                e,
            )
            // Exceptions that this check treats as cancellations are still logged but show no
            // error to the user.
            if (!CancellationUtils
                    .isCancelledException(e)
            ) {
                activity.showError(
                    "网络异常: ${e.message}",
                )
            }
        }
    }
}
