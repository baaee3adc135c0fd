/*
 * Uploads the image at a URI as the user's avatar. After setting quotaLoaded and showing a loading
 * dialog on the main thread, it loads, scales and saves the bitmap on the IO dispatcher and sends
 * the temp file as a multipart JPEG. The response goes to AvatarUploadSuccessHandler and any
 * exception to AvatarUploadErrorHandler, both on the main thread and both with the shared dialog
 * reference.
 */
package app.personal

import android.app.Dialog
import android.content.Context
import android.net.Uri
import com.solvenia.vv.ui.personal.PersonalCenterFragment
import app.voice.BitmapLoader
import app.voice.BitmapScaleLambda
import app.voice.SaveBitmapToTempFileTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

internal class AvatarUploadTask(
    private val fragment: PersonalCenterFragment,
    private val context: Context,
    private val uri: Uri
) {
    suspend operator fun invoke() {
        // Shared with both handlers so either can dismiss the dialog shown here.
        val dialogRef = Ref.ObjectRef<Dialog?>()
        try {
            fragment.quotaLoaded = true
            // ShowLoadingDialog returns null when the fragment is detached, so the upload still
            // goes ahead without a dialog.
            dialogRef.element = withContext(Dispatchers.Main) {
                ShowLoadingDialog(fragment).invoke()
            }

            // A null from decoding, scaling or saving fails the upload like any other step, so the
            // error handler closes the dialog (it can't be cancelled) and frees the avatar again.
            val bitmap = withContext(Dispatchers.IO) {
                BitmapLoader(context, uri).load()
            }
                ?: throw IllegalStateException("图片读取失败")

            val resizedBitmap = withContext(Dispatchers.IO) {
                BitmapScaleLambda(bitmap, 800, 800).invoke()
            }
                ?: throw IllegalStateException("图片读取失败")

            val tempFile = withContext(Dispatchers.IO) {
                SaveBitmapToTempFileTask(context, resizedBitmap).invoke()
            }
                ?: throw IllegalStateException("图片读取失败")

            val requestBody = tempFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
            // The image is sent under the form field name "file", with the temp file's own name.
            val filePart = MultipartBody.Part.createFormData("file", tempFile.name, requestBody)
            try {
                val response = fragment.quotaRepository.value.uploadAvatar(filePart)

                withContext(Dispatchers.Main) {
                    AvatarUploadSuccessHandler(fragment, response, dialogRef).invoke()
                }
            } finally {
                // Deleted once the upload and the success handler have finished, whether or not they threw.
                tempFile.delete()
            }
        } catch (e: Exception) {
            // An exception thrown by the success handler also lands here, so the error handler can
            // run after it.
            withContext(Dispatchers.Main) {
                AvatarUploadErrorHandler(fragment, e, dialogRef).invoke()
            }
        }
    }
}
