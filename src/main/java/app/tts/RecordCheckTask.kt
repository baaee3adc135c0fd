/*
 * Checks whether the note already has a recording before the progress activity opens the chosen
 * file. An existing record with a non-blank transcription job id or file URL is shown instead, and
 * its id is stored on the activity. Any other outcome, including an unsuccessful response, a
 * missing body or an exception, falls through to openFile with the activity's fileUri, which must
 * not be null.
 */
package app.tts

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity

class RecordCheckTask(
    private val activity: TextToSpeechProgressActivity,
    private val noteId: String
) {
    suspend operator fun invoke() {
        try {
            val api = activity.quickNoteApi()
            (api.getRecordingFileByNoteId(noteId))
                .let { response ->
                    if (response.isSuccessful && response.body()?.isSuccess() == true) {
                        response.body()?.data?.let { existingRecord ->
                            val hasJobId = !existingRecord.transcriptionJobId.isNullOrBlank()
                            val hasFileUrl = !existingRecord.fileUrl.isNullOrBlank()
                            existingRecord.transcriptionStatus
                            if (hasJobId || hasFileUrl) {
                                activity.recordId = existingRecord.id?.toString()
                                TextToSpeechProgressActivity.showRecord(activity, existingRecord, false)
                                return
                            }
                        }
                    }
                    activity.openFile(activity.fileUri!!)
                }
        } catch (e: Exception) {
            // Cancellation is rethrown instead of falling back to opening the file.
            if (e is CancellationException) throw e
            Log.e("TextToSpeechProgress", "[进度页面] 检查已有记录异常", e)
            activity.openFile(activity.fileUri!!)
        }
    }
}
