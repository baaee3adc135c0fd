/*
 * Sends the metadata of a file already placed in object storage to the backend through the
 * activity's API service, along with the activity's session, bucket and endpoint.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class UploadDocumentLambda(
    private val activity: DocumentAnalysisProgressActivity,
    private val fileUrlRef: Ref.ObjectRef<String>,
    private val fileName: String,
    private val file: File,
    private val mimeType: String,
    private val taskId: String,
    private val extra: String?
): suspend (CoroutineScope) -> retrofit2.Response<com.solvenia.vv.data.remote.dto.DocumentUploadResponseDTO> {
    override suspend fun invoke(scope: CoroutineScope) = activity.apiService.uploadDocumentFileWithOss(
        sessionId = activity.uploadSessionId!!,
        fileUrl = fileUrlRef.element,
        fileName = fileName,
        fileSize = file.length(),
        mimeType = mimeType,
        bucketName = activity.ossBucket,
        endpoint = activity.ossEndpoint,
        documentId = taskId,
        extra = extra
    )
}
