/*
 * Builds a preview request from the voice dialog's spinners and sliders, fetches synthesized audio
 * for a short greeting, and plays it. Control values are read and converted on the main thread at
 * click time into an SsmlConfig, which is copied into a SsmlConfigDTO. The network call then runs
 * on Dispatchers.IO. The returned Base64 audio is written to a cache file and handed to
 * VoiceSelectionActivity.playPreview. Every failure path ends in a toast, not an exception.
 */
package app.tts

import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.R
import com.solvenia.vv.data.remote.dto.SsmlConfigDTO
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class PreviewClickListener(private val supportsStyle: Ref.BooleanRef, private val styleSpinner: Spinner, private val styleOptions: Array<String>, private val roleEnabled: Boolean,
                           private val roleSpinner: Spinner, private val roleOptions: Array<String>, private val pauseSpinner: Spinner, private val pauseOptions: Array<String>, private val speedBar: SeekBar, private val pitchBar: SeekBar,
                           private val volumeBar: SeekBar, private val styleDegreeBar: SeekBar, private val activity: VoiceSelectionActivity, private val voiceId: String, private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: android.view.View) {
        // Position 0 means no choice, so only positions above 0 yield a style, and only when the
        // voice supports styles and the spinner is shown.
        val selectedStyle = if (supportsStyle.element && styleSpinner.visibility == android.view.View.VISIBLE && styleSpinner.selectedItemPosition > 0) {
            styleOptions[styleSpinner.selectedItemPosition]
        } else null
        // A value missing from styleLabels becomes null, the same as no selection.
        val selectedStyleLabel = selectedStyle?.let { stype ->
            VoiceSelectionActivity.styleLabels[stype]
        }
        val selectedRole = if (roleEnabled && roleSpinner.visibility == android.view.View.VISIBLE && roleSpinner.selectedItemPosition > 0) {
            roleOptions[roleSpinner.selectedItemPosition]
        } else null
        val selectedRoleLabel = selectedRole?.let { role ->
            VoiceSelectionActivity.roleLabels[role]
        }
        // Pause uses no visibility check, only the position above 0.
        val selectedPause = if (pauseSpinner.selectedItemPosition > 0) {
            pauseOptions[pauseSpinner.selectedItemPosition]
        } else null
        val selectedPauseLabel = selectedPause?.let { pause ->
            VoiceSelectionActivity.pauseLabels[pause]
        }
        // The slider progress is mapped linearly: speed 50 gives 1.0 and 100 gives 1.5, pitch 40
        // gives 0 and 0 gives -20, and volume passes through unchanged.
        val ssmlConfig = SsmlConfig(
            speed = (speedBar.progress / 100.0f) + 0.5f,
            pitch = (pitchBar.progress / 2.0f) - 20.0f,
            volume = volumeBar.progress.toFloat(),
            style = selectedStyleLabel,
            role = selectedRoleLabel,
            styleDegree = if (supportsStyle.element && styleDegreeBar.visibility == android.view.View.VISIBLE) {
                (styleDegreeBar.progress / 100.0f) + 0.01f
            } else 1.0f,
            pauseTime = selectedPauseLabel
        )
        val selectedVoice = activity.voices.find { it.voiceId == voiceId }
        val localName = selectedVoice?.localName ?: selectedVoice?.displayName
        // The name falls back from localName to displayName, and then to a fixed default when both
        // are null or blank, for example when voiceId is not in the list.
        val previewName = if (localName.isNullOrBlank()) "配音助手" else localName
        val greeting = "你好，我是${previewName}，欢迎使用${activity.getString(R.string.app_name)}"
        activity.lifecycleScope.launch {
            try {
                Toast.makeText(activity, "正在生成试听...", Toast.LENGTH_SHORT).show()
                val dto = SsmlConfigDTO(
                    speed = ssmlConfig.speed, pitch = ssmlConfig.pitch, volume = ssmlConfig.volume,
                    style = ssmlConfig.style, role = ssmlConfig.role, styleDegree = ssmlConfig.styleDegree, pauseTime = ssmlConfig.pauseTime
                )
                // The voice is looked up again here, and a missing voice passes a null locale.
                val previewLocale = activity.voices.find { it.voiceId == voiceId }?.locale
                val response = withContext(Dispatchers.IO) {
                    PreviewVoiceSuspendLambda(activity, voiceId, previewLocale, greeting, dto).run()
                }
                // Both the HTTP status and the body's own success flag must hold before the audio
                // data is read.
                if (response.isSuccessful && response.body()?.isSuccess() == true) {
                    val base64 = response.body()?.data
                    if (!base64.isNullOrBlank()) {
                        try {
                            val bytes = Base64.decode(base64, Base64.DEFAULT)
                            // The timestamp in the name gives each preview its own cache file.
                            val tempFile = File(activity.cacheDir, "preview_realtime_${System.currentTimeMillis()}.mp3")
                            tempFile.writeBytes(bytes)
                            VoiceSelectionActivity.playPreview(activity, "file://${tempFile.absolutePath}", voiceId)
                        } catch (e: Exception) {
                            Log.e("VoiceSelection", "解码音频数据失败", e)
                            Toast.makeText(activity, "试听失败: 音频解码错误", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(activity, "试听失败: 音频数据为空", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // The server's message is shown when there is one, otherwise a generic failure
                    // text.
                    Toast.makeText(activity, response.body()?.message ?: "试听失败", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e("VoiceSelection", "实时试听异常", e)
                Toast.makeText(activity, "试听失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
