/*
 * Checks whether a Uri opens through the activity's ContentResolver and yields at least one byte.
 */
package app.tasks

import android.net.Uri
import com.solvenia.vv.ui.MainActivity

// 检查 Uri 是否可读取（至少能读到一个字节）
class UriReadableCheck(
    val activity: MainActivity,
    val uri: Uri
) {

    fun isReadable(): Boolean {
        return try {
            // Empty content, a null stream and any thrown exception all give false.
            activity.contentResolver.openInputStream(uri)?.use { inputStream ->
                inputStream.read() >= 0
            } ?: false
        } catch (e: Exception) {
            false
        }
    }
}
