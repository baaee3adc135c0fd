package app.voice

import android.content.Context
import android.widget.Toast
import com.solvenia.vv.R
import kotlinx.coroutines.delay

/** Shown while the speech recogniser is still being prepared (cancelled if it is ready at once). */
class PreloadToast(private val context: Context) {
    suspend operator fun invoke() {
        delay(500)
        Toast.makeText(context, R.string.azure_speech_preload_requesting, Toast.LENGTH_SHORT).show()
    }
}
