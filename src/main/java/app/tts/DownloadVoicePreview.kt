/*
 * Downloads a voice preview MP3 into the app cache and returns the file, or null on any HTTP or
 * I/O failure. Files are stored under voice_previews/<voiceId>, and a non-empty file already there
 * is returned without a network request. A new download is first written to a .part file and then
 * renamed, so the final name only appears after the copy has finished.
 */
package app.tts

import android.util.Log
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class DownloadVoicePreview(
    private val activity: VoiceSelectionActivity,
    private val voiceId: String,
    private val voiceName: String,
    private val url: String
) {
    suspend fun run(): File? =
        try {
            val previewDir = File(activity.cacheDir, "voice_previews/$voiceId")
            if (!previewDir.exists()) previewDir.mkdirs()

            val targetFile = File(previewDir, "preview_${voiceId}_${voiceName}.mp3")
            // The length check means an empty file left by an earlier run is downloaded again
            // instead of being returned.
            if (targetFile.exists() && targetFile.length() > 0) {
                targetFile
            } else {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 30000
                    connection.readTimeout = 30000
                    connection.connect()

                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val partFile = File(previewDir, "${targetFile.name}.part")
                        connection.inputStream.use { input ->
                            FileOutputStream(partFile).use { output ->
                                input.copyTo(output)
                            }
                        }
                        // renameTo reports failure by returning false rather than throwing, so a
                        // failed rename yields null.
                        if (partFile.renameTo(targetFile)) targetFile else null
                    } else {
                        Log.e("VoiceSelection", "下载失败: HTTP ${connection.responseCode}")
                        null
                    }
                } finally {
                    connection.errorStream?.close()
                    connection.disconnect()
                }
            }
        } catch (e: Exception) {
            Log.e("VoiceSelection", "下载签名URL失败: voiceId=$voiceName, error=${e.message}", e)
            null
        }
}
