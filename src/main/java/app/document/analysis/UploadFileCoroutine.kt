/*
 * Sends a document's upload record for an OSS object through the activity's API service and
 * returns the result of that call.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import java.io.File

/**
 * 上传文件协程
 */
class UploadFileCoroutine(
    private val activity: DocumentAnalysisProgressActivity,
    private val objectKey: String,
    private val fileName: String,
    private val file: File,
    private val title: String,
    private val scenario: String,
    private val role: String?
) {
    /**
     * The activity's uploadId must be set before run, or the !! throws NullPointerException. A
     * null role is sent as READER, and the size sent comes from file.length().
     */
    suspend fun run() =
        activity.apiService.uploadDocumentFileWithOss(
            activity.uploadId!!,
            objectKey,
            fileName,
            file.length(),
            title,
            scenario,
            role ?: "READER",
            activity.deviceId,
            activity.userId
        )
}
