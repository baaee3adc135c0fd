/*
 * Handles the activity results that the text-to-speech fragment registers, chosen by kind: 0 is a
 * storage permission grant, 1 an audio-access permission grant, and anything else an audio file
 * pick. T is cast per kind, so each instance must be registered with a contract that yields
 * Boolean for kinds 0 and 1 and ActivityResult otherwise. A picked, supported audio URI is
 * imported in the fragment's lifecycleScope.
 */
package app.recording

import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.dialog.PermissionType
import app.voice.AudioFileUtils
import app.voice.DialogHelper
import com.solvenia.vv.ui.voice.TextToSpeechFragment
import kotlinx.coroutines.launch

internal class TextToSpeechResultHandler<T>(private val fragment: TextToSpeechFragment, private val kind: Int) : ActivityResultCallback<T> {
    override fun onActivityResult(result: T) {
        when (kind) {
            0 -> {
                val granted = result as Boolean
            if (granted) {
                fragment.launchAudioPicker()
            } else {
                Toast.makeText(
                    fragment.requireContext(),
                    "需要存储权限才能选择文件",
                    Toast.LENGTH_SHORT
                ).show()
                DialogHelper.showPermissionSettingsDialog(fragment.requireContext(), PermissionType.STORAGE, null)
            }
            }

            1 -> {
                val result2 = result as Boolean
            // A denial only shows a toast, and a grant does nothing here.
            if (!result2) {
                Toast.makeText(
                    fragment.requireContext(),
                    "需要音频访问权限才能浏览文件",
                    Toast.LENGTH_SHORT
                ).show()
            }
            }
            else -> {
                val result2 = result as ActivityResult
            if (result2.resultCode == android.app.Activity.RESULT_OK) {
                val uri = result2.data?.data
                if (uri != null) {
                    // An unsupported format stops here with a long toast, and nothing is imported.
                    if (!AudioFileUtils.isSupportedAudioUri(fragment.requireContext(), uri)) {
                        Toast.makeText(
                            fragment.requireContext(),
                            AudioFileUtils.getUnsupportedFormatMessage(fragment.requireContext()),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val context = fragment.requireContext()
                        // A persistable read grant is requested only for content URIs outside
                        // MediaStore, so access outlasts the picker's temporary grant. A failed
                        // request is swallowed and the import still proceeds.
                        if (uri.scheme == "content" && uri.authority != android.provider.MediaStore.AUTHORITY) {
                            try {
                                context.contentResolver.takePersistableUriPermission(
                                    uri,
                                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                            } catch (e: Exception) {
                                uri.toString()
                            }
                        }
                        // The import is a suspend task, so it runs in the fragment's
                        // lifecycleScope and is cancelled along with that lifecycle.
                        fragment.lifecycleScope.launch {
                            AudioImportTask(fragment, uri).run()
                        }
                    }
                }
            }
            }
        }
    }
}
