/*
 * Tells the server about a recording already uploaded to OSS. It sends the activity's local record
 * id as the note id, along with the file's URL, name, size, title, scenario, device id, user id
 * and duration.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileProgressActivity

import java.io.File

/**
 * 通知服务器已上传到 OSS 的录音文件
 */
class UploadRecordingFileJob(private val activity: RecordingFileProgressActivity, private val ossUrl: String, private val fileName: String, private val audioFile: File, private val title: String, private val deviceId: String, private val token: String?) {

    /**
     * localRecordId!! throws if no local record id is set. audioFile.length() is read at call time
     * and is 0 if the file is missing. A null userId is sent as an empty string.
     */
    suspend fun run() = activity.apiService.uploadRecordingFileWithOss(
        noteId = activity.localRecordId!!,
        ossFileUrl = ossUrl,
        fileName = fileName,
        fileSize = audioFile.length(),
        title = title,
        // A null scenario falls back to "通用录音", the general scenario.
        transcriptionScenario = activity.scenarioId ?: "通用录音",
        deviceId = deviceId,
        userId = activity.userId ?: "",
        fileDuration = activity.fileDuration
    )
}
