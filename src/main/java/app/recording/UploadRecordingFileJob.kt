package app.recording

import com.solvenia.vv.ui.voice.RecordingFileProgressActivity

import java.io.File

import kotlin.jvm.internal.Ref

/**
 * 执行上传到 OSS
 */
class UploadRecordingFileJob(private val activity: RecordingFileProgressActivity, private val signature: Ref.ObjectRef<String>, private val recordingName: String, private val audioFile: File, private val fileType: String, private val officialContentType: String, private val description: String?) {

    suspend fun invoke(): Any? {
        // token is force-unwrapped, so a null token throws before any upload. A null folder falls
        // back to "通用录音", the same name as the general scenario.
        val fileUrl = activity.apiService.uploadRecordingFileWithOss(
            token = activity.token!!,
            secret = signature.element,
            recordingName = recordingName,
            fileSize = audioFile.length(),
            fileType = fileType,
            folder = activity.folder ?: "通用录音",
            officialContentType = officialContentType,
            officialContentDescription = description,
            scenarioId = activity.scenarioId
        )

        return fileUrl
    }
}
