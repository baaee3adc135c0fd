/*
 * Lists audio files from the device's shared media store for the fragment's chosen source
 * category, newest first. One suspend call queries external audio and keeps rows whose path the
 * category accepts and whose name passes the supported-name check. Each kept row becomes an
 * AudioFileItem with a content URI built from its row id. The file-manager category skips the
 * query and returns an empty list. A failed query shows a message on the main thread and also
 * returns an empty list.
 */
package app.recording

import android.content.ContentUris
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast
import app.voice.AudioFileItem
import app.voice.AudioFileUtils
import app.voice.AudioSourceCategory
import com.solvenia.vv.ui.voice.AudioFileCategoryFragment

class AudioFileLoader(private val fragment: AudioFileCategoryFragment) {

    /**
     * Reads the fragment's context and category at call time, so the fragment must still be
     * attached, because requireContext throws otherwise.
     */
    suspend operator fun invoke(): List<AudioFileItem> {
        val context = fragment.requireContext()
        val category = fragment.sourceCategory
        return if (category == AudioSourceCategory.FILE_MANAGER) {
            emptyList()
        } else {
            val audioItemList = mutableListOf<AudioFileItem>()
            // API 29 and later use the relative path column and earlier releases use the absolute
            // data path. The index lookup below repeats the same choice so it finds the column
            // that was projected.
            val projection = arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_ADDED,
                if (Build.VERSION.SDK_INT >= 29) MediaStore.Audio.Media.RELATIVE_PATH
                else MediaStore.Audio.Media.DATA
            )
            // Sorting by date added, descending, is what gives the list its newest-first order.
            context.contentResolver
                .query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null as String?,
                    null as Array<String?>?,
                    "${MediaStore.Audio.Media.DATE_ADDED} DESC"
                )?.use { cursor ->
                    val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                    val nameIndex =
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
                    val durIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
                    val sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
                    val createdIndex =
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)
                    val pathIndex = cursor.getColumnIndexOrThrow(
                        if (Build.VERSION.SDK_INT >= 29) MediaStore.Audio.Media.RELATIVE_PATH
                        else MediaStore.Audio.Media.DATA
                    )

                    while (cursor.moveToNext()) {
                        val path = cursor.getString(pathIndex)
                        // A row whose path the category rejects is skipped before its name is even
                        // read.
                        if (!category.matches(path)) continue
                        // A missing display name falls back to a placeholder, which still has to
                        // pass the supported-name check.
                        val name = cursor.getString(nameIndex) ?: "未知文件"
                        if (AudioFileUtils.isSupportedAudioName(name)) {
                            // The id is appended to the external audio collection URI, so row id
                            // 42 becomes a URI ending in /audio/media/42.
                            audioItemList += AudioFileItem(
                                uri = ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    cursor.getLong(idIndex)
                                ),
                                displayName = name,
                                durationMs = cursor.getLong(durIndex),
                                sizeBytes = cursor.getLong(sizeIndex),
                                dateAddedSec = cursor.getLong(createdIndex)
                            )
                        }
                    }
                } ?: Handler(Looper.getMainLooper()).post {
                // Runs only when the query returns null. The toast is posted to the main looper
                // because this suspend function may run off the main thread, and the empty list is
                // still returned.
                Toast.makeText(context, "无法读取音频列表", 0).show()
            }
            audioItemList
        }
    }
}
