package app.voice

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

/** Reads the duration of an audio or video file through Android's media classes; 0 when it can't be read. */
object MediaUtils {
    @JvmStatic
    fun getAudioDurationMs(context: Context, uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (_: Exception) {
            0L
        } finally {
            retriever.release()
        }
    }

    @JvmStatic
    fun getAudioDurationSeconds(context: Context, uri: Uri): Long = getAudioDurationMs(context, uri) / 1000
}
