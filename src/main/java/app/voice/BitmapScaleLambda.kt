package app.voice

import android.graphics.Bitmap

/** Scales a bitmap down, keeping its aspect, to fit maxWidth by maxHeight; a smaller one is returned as is. */
class BitmapScaleLambda(private val bitmap: Bitmap, private val maxWidth: Int, private val maxHeight: Int) {
    operator fun invoke(): Bitmap? {
        val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        if (scale >= 1f) return bitmap
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
    }
}
