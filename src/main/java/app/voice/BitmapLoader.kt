/*
 * Decodes the image behind a content URI into a Bitmap. It returns null when the resolver gives no
 * stream, and also when opening or decoding throws.
 */
package app.voice

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import java.io.InputStream

class BitmapLoader(private val context: Context, private val uri: Uri) {
    fun load(): Bitmap? {
        return try {
            val inputStream: InputStream = context.contentResolver.openInputStream(uri)
                ?: return null

            // use closes the stream after decoding, even if decodeStream throws.
            inputStream.use { stream ->
                BitmapFactory.decodeStream(stream)
            }
        } catch (e: Exception) {
            Log.e("AvatarManager", "从URI加载图片失败", e)
            null
        }
    }
}
