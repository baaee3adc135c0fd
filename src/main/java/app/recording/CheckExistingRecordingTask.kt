/*
 * Checks whether a note's recording already has server-side results by asking the API for the
 * recording file tied to the note id. If a record with a transcription job id or a file URL
 * exists, its id is stored on the activity and the record is shown without exporting. Every other
 * outcome, including failed responses and exceptions, opens the local file instead.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import java.util.concurrent.CancellationException

class CheckExistingRecordingTask(private val activity: RecordingFileProgressActivity, private val noteId: String) {

    suspend operator fun invoke() {
        try {
            val response = activity.apiService.getRecordingFileByNoteId(noteId)
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val record = response.body()?.data
                if (record != null) {
                    val hasJobId = !record.transcriptionJobId.isNullOrBlank()
                    val hasFileUrl = !record.fileUrl.isNullOrBlank()
                    record.fileUrl
                    record.transcriptionStatus
                    // Either field is enough, and what gets stored as the job id is the record's
                    // own id.
                    if (hasJobId || hasFileUrl) {
                        activity.transcriptionJobId = record.id?.toString()
                        activity.showTranscription(record, shouldExport = false)
                    } else {
                        openLocalFile()
                    }
                } else {
                    openLocalFile()
                }
            } else {
                openLocalFile()
            }
        } catch (e: Exception) {
            // Coroutine cancellation ends the task quietly, without falling back to the local
            // file.
            if (e is CancellationException) return
            Log.e("RecordingFileProgress", "[进度页面] 检查已有记录异常", e)
            openLocalFile()
        }
    }

    private fun openLocalFile() {
        // Requires the activity's file URI to be set, because a null value throws here.
        activity.openLocalFile(activity.fileUri!!)
    }
}
