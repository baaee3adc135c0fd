/*
 * Builds the intents that open the app's audio picker screen and the system document chooser, and
 * decides whether a picked file is in an accepted format. Acceptance always rests on the file
 * extension. isSupportedAudioUri reads it from the URI path when that path carries a dot, and
 * otherwise from the provider's display name. isSupportedAudioName then matches it against
 * supportedExtensions. The MIME list only shapes what the system pickers offer and plays no part
 * in that check.
 */
package app.voice

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.core.content.ContextCompat
import com.solvenia.vv.R
import com.solvenia.vv.ui.voice.AudioFilePickActivity
import java.util.Locale

/** The audio picker's intents and the formats it takes. */
object AudioFileUtils {

/**
 * Lower-case extensions matched exactly. supportedFormatsLabel below is separate text and does not
 * follow changes made here.
 */
val supportedExtensions = setOf(
    "mp3",
    "wav",
    "m4a",
    "aac",
    "flac",
    "ogg",
    "wma",
    "aiff"
)

val supportedFormatsLabel = "MP3、WAV、M4A、AAC、FLAC、OGG、WMA、AIFF"

val mimeTypes = arrayOf(
    "audio/*",
    "audio/mpeg",
    "audio/mp3",
    "audio/wav",
    "audio/x-wav",
    "audio/mp4",
    "audio/x-m4a",
    "audio/aac",
    "audio/flac",
    "audio/x-flac",
    "audio/ogg",
    "audio/vorbis",
    "audio/x-ms-wma",
    "audio/wma",
    "audio/aiff",
    "audio/x-aiff"
)

fun createPickIntent(
    context: Context,
    category: AudioSourceCategory?,
    directToProgress: Boolean,
    transcriptionScenario: String
): Intent = Intent(
    context,
    AudioFilePickActivity::class.java
).apply {
    // For a null category the extra is left out entirely, which is the path
    // createDefaultPickIntent always takes.
    if (category != null) {
        putExtra(
            "extra_audio_source_category",
            category.name
        )
    }
    // The scenario is sent only together with the direct-to-progress flag, so the picker screen
    // receives it only when directToProgress is true.
    if (directToProgress) {
        putExtra(
            "extra_direct_to_progress",
            true
        )
        putExtra(
            "extra_transcription_scenario",
            transcriptionScenario
        )
    }
}

fun createDefaultPickIntent(
    context: Context,
    directToProgress: Boolean = false,
    transcriptionScenario: String = "通用录音"
): Intent = createPickIntent(
    context,
    null,
    directToProgress,
    transcriptionScenario
)

/**
 * The default pick intent in the form its compiled callers still carry: [defaultMask] marks the
 * arguments left to their defaults (14: all but the context) and a null scenario stands for the
 * default one.
 */
fun createDefaultPickIntent(
    context: Context,
    directToProgress: Boolean,
    transcriptionScenario: String?,
    defaultMask: Int
): Intent = createDefaultPickIntent(
    context,
    directToProgress && defaultMask and 2 == 0,
    transcriptionScenario?.takeIf { defaultMask and 4 == 0 } ?: "通用录音"
)

/**
 * Wraps an OPEN_DOCUMENT intent in a chooser titled from resources and adds a GET_CONTENT intent
 * as an extra initial choice, so the user can pick through either route. Both intents ask for
 * openable audio with the same MIME list.
 */
fun createDocumentPickerIntent(context: Context): Intent {
    val pickIntent = Intent("android.intent.action.OPEN_DOCUMENT").apply {
        addCategory("android.intent.category.OPENABLE")
        type = "audio/*"
        putExtra(
            "android.intent.extra.MIME_TYPES",
            mimeTypes
        )
        putExtra(
            "android.provider.extra.INITIAL_URI",
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        )
    }
    val getContentIntent = Intent("android.intent.action.GET_CONTENT").apply {
        type = "audio/*"
        addCategory("android.intent.category.OPENABLE")
        putExtra(
            "android.intent.extra.MIME_TYPES",
            mimeTypes
        )
    }
    return Intent.createChooser(
        pickIntent,
        context.getString(R.string.home_pick_audio_title)
    ).apply {
        putExtra(
            "android.intent.extra.INITIAL_INTENTS",
            arrayOf<Parcelable>(getContentIntent)
        )
    }
}

fun hasAudioPermission(context: Context): Boolean {
    // From Android 13 (TIRAMISU) on, media reads use per-type permissions, so audio needs
    // READ_MEDIA_AUDIO there and READ_EXTERNAL_STORAGE on older releases.
    val perm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        android.Manifest.permission.READ_MEDIA_AUDIO
    } else {
        android.Manifest.permission.READ_EXTERNAL_STORAGE
    }
    return ContextCompat.checkSelfPermission(
        context,
        perm
    ) == PackageManager.PERMISSION_GRANTED
}

fun isSupportedAudioName(name: String): Boolean {
    // Takes the text after the last dot. "Song.MP3" gives "mp3" and is accepted; "notes" and
    // "track." give an empty extension and are rejected.
    val ext = if (name.isNotBlank() && name.contains('.')) {
        name.substringAfterLast('.')
            .lowercase(Locale.ROOT)
    } else {
        ""
    }
    if (ext.isBlank()) return false
    val normalizedExt = ext.lowercase(Locale.ROOT)
    return supportedExtensions.contains(normalizedExt)
}

fun isSupportedAudioUri(
    context: Context,
    uri: Uri
): Boolean {
    // If the final path segment already shows a dot, it alone decides, with no provider query. A
    // segment such as "clip.txt" is rejected right here.
    val raw = uri.lastPathSegment?.substringAfterLast('/')
    if (!raw.isNullOrBlank() && raw.contains('.')) {
        return isSupportedAudioName(raw)
    }
    // A null cursor, no row, no DISPLAY_NAME column or any exception all leave an empty name,
    // which isSupportedAudioName rejects.
    val name = try {
        context.contentResolver.query(
            uri,
            arrayOf(OpenableColumns.DISPLAY_NAME),
            null,
            null,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (idx >= 0) {
                    cursor.getString(idx) ?: ""
                } else ""
            } else ""
        } ?: ""
    } catch (e: Exception) {
        ""
    }
    return isSupportedAudioName(name)
}

fun getUnsupportedFormatMessage(context: Context) =
    context.getString(R.string.unsupported_audio_format, supportedFormatsLabel)
}
