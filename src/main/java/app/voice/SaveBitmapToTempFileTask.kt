/*
 * Compresses the bitmap to JPEG at quality 85 into a new cache-directory file and returns it, or
 * null if any step throws.
 */
package app.voice

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import java.io.File
import java.io.FileOutputStream

/**
 * 将 Bitmap 压缩为 JPEG 并保存到应用缓存目录的临时文件。
 */
class SaveBitmapToTempFileTask(
    private val context: Context,
    private val bitmap: Bitmap
) {
    suspend operator fun invoke(): File? {
        return try {
            // The current millisecond time keeps each file name distinct from earlier ones.
            val tempFile = File(context.cacheDir, "avatar_${System.currentTimeMillis()}.jpg")
            FileOutputStream(tempFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
            }
            tempFile
        } catch (e: Exception) {
            Log.e("AvatarManager", "保存图片到临时文件失败", e)
            null
        }
    }
}
