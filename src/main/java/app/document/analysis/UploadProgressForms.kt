package app.document.analysis

import android.net.Uri
import com.solvenia.vv.ui.document.DocumentUploadProgressActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

// The forms the older upload screen (DocumentUploadProgressActivity) and its helpers name.

/** The local progress onUploadComplete posts: ProgressTicker (one step every 300 ms up to 90, then completed). */
typealias UploadProgressRunnable = ProgressTicker

/** The end of the upload UploadProgressCoroutine runs on the main thread: onUploadComplete. */
class UploadCompleteCoroutine(private val activity: DocumentUploadProgressActivity, private val uri: Uri) {
    suspend fun run() = activity.onUploadComplete(uri)
}

suspend fun UploadProgressUpdateCoroutine.run() = invoke()

/** The screen's launch block: runs UploadProgressCoroutine; completion is the slot the screen passes null in. */
fun UploadProgressCoroutine(
    activity: DocumentUploadProgressActivity,
    uri: Uri,
    completion: Continuation<Unit>?
): suspend CoroutineScope.() -> Unit = { UploadProgressCoroutine(activity, uri).run() }

fun DocumentUploadProgressActivity.Companion.formatFileSize(activity: DocumentUploadProgressActivity, fileSize: Long) =
    activity.formatFileSize(fileSize)
