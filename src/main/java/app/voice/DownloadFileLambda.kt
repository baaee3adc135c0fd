/*
 * Downloads url into the file at path and creates any missing parent folders. It returns true or
 * throws, and never returns false.
 */
package app.voice

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL

class DownloadFileLambda(
    private val url: String,
    private val path: String,
) {
    fun invoke(): Boolean {
        val url = URL(url)
        val connection = url.openConnection()
        connection.connect()

        val inputStream: InputStream = connection.getInputStream()
        val file = File(path)
        file.parentFile?.mkdirs()

        try {
            FileOutputStream(file).use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        } finally {
            // The input stream is closed even when the copy throws, and use closes the output
            // stream.
            inputStream.close()
        }
        return true
    }
}
