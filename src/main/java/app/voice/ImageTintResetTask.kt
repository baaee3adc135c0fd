package app.voice

import android.widget.ImageView

/** Posted after an avatar load: clears any tint or filter again (kind tells the loading branch). */
class ImageTintResetTask(private val imageView: ImageView, private val kind: Int) : Runnable {
    override fun run() {
        imageView.imageTintList = null
        imageView.colorFilter = null
    }
}
