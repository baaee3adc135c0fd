/*
 * Routes one activity result to the matching handling, chosen by the requestType fixed at
 * construction. Types 0, 1 and 2 treat the result as a permission Boolean for recording, storage
 * and audio access. Any other value treats it as an ActivityResult from the audio file picker. A
 * granted recording permission starts the quota check, a granted storage permission opens the
 * picker, and a picked, supported file gets a read grant where possible before processing starts
 * in the fragment's lifecycle scope.
 */
package app.recording

import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.voice.AudioFileUtils
import app.voice.DialogHelper
import com.solvenia.vv.ui.voice.VoiceNoteFragment
import kotlinx.coroutines.launch

class VoiceNoteResultCallback(
    private val fragment: VoiceNoteFragment,
    private val requestType: Int,
) : ActivityResultCallback<Any> {
    override fun onActivityResult(result: Any) {
        when {
            requestType == 0 -> {
                // 录音权限请求
                val granted = result as Boolean
                if (granted) {
                    fragment.lifecycleScope.launch {
                        QuotaWarningCheckTask(fragment, VoiceNoteObserver(fragment, 0)).run()
                    }
                } else {
                    DialogHelper.showPermissionDeniedDialog(
                        fragment.requireContext(),
                        app.dialog.PermissionType.RECORD_AUDIO
                    )
                }
            }
            requestType == 1 -> {
                // 存储权限请求（用于文件选择）
                val granted = result as Boolean
                if (granted) {
                    fragment.launchAudioPicker()
                } else {
                    Toast.makeText(
                        fragment.requireContext(),
                        "需要存储权限才能选择文件",
                        Toast.LENGTH_SHORT
                    ).show()
                    DialogHelper.showPermissionDeniedDialog(
                        fragment.requireContext(),
                        app.dialog.PermissionType.STORAGE
                    )
                }
            }
            requestType == 2 -> {
                // 音频访问权限请求（用于文件浏览）
                val granted = result as Boolean
                // A granted audio permission needs no action here; only a refusal shows a toast.
                if (!granted) {
                    Toast.makeText(
                        fragment.requireContext(),
                        "需要音频访问权限才能浏览文件",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else -> {
                // 文件选择 ActivityResult
                val activityResult = result as ActivityResult
                val data = activityResult.data
                val uri = data?.data
                // Cancelled picks and results without a URI are ignored and show no message.
                if (activityResult.resultCode == android.app.Activity.RESULT_OK && uri != null) {
                    // 判断文件格式
                    if (!AudioFileUtils.isSupportedAudioUri(
                            fragment.requireContext(),
                            uri
                        )
                    ) {
                        Toast.makeText(
                            fragment.requireContext(),
                            AudioFileUtils.getUnsupportedFormatMessage(fragment.requireContext()),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // 尝试申请持久化URI权限（对于SAF content://文件，media 除外）
                        val contentResolver =
                            fragment.requireContext().contentResolver
                        // Only content URIs whose authority is not the literal "media" get a
                        // persistable grant; file URIs and media URIs go straight to processing.
                        if (uri.scheme == "content" && uri.authority != "media") {
                            try {
                                // This call throws when the picker gave no persistable grant; the
                                // exception is swallowed and processing still runs.
                                contentResolver.takePersistableUriPermission(
                                    uri,
                                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                            } catch (e: Exception) {
                                // 持久化失败不影响当次使用，但后续可能无法访问
                                uri.toString()
                            }
                        }
                        // 自动处理音频文件
                        fragment.lifecycleScope.launch { RecordingFileProcessor(fragment, uri).run() }
                    }
                }
            }
        }
    }
}
