/*
 * On confirm, reads the dialog's spinners and sliders into an SsmlConfig, stores it on the
 * activity, closes the dialog and replays the preview with it. Style and role are read only when
 * they are supported and their spinners are visible. Spinner position 0 means no choice and gives
 * null, and a chosen label becomes an API value through the activity's lookup maps. The activity's
 * preview voice name, display name and sample text must be set before any tap.
 */
package app.tts

import android.widget.SeekBar
import android.widget.Spinner

import androidx.appcompat.app.AlertDialog

import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

import kotlin.jvm.internal.Ref

/**
 * 确认语音参数：根据风格、角色、停顿选择器和语速、音调、音量、风格强度滑块组装 SsmlConfig，
 * 保存到 Activity，关闭对话框后重新试听
 */
class ApplyVoiceClickListener(
    private val finalSupportsStyle: Ref.BooleanRef,
    private val styleSpinner: Spinner,
    private val styleOptions: Array<String>,
    private val supportsRole: Boolean,
    private val roleSpinner: Spinner,
    private val roleOptions: Array<String>,
    private val pauseSpinner: Spinner,
    private val pauseOptions: Array<String>,
    private val activity: VoiceSelectionActivity,
    private val rateSeekBar: SeekBar,
    private val pitchSeekBar: SeekBar,
    private val volumeSeekBar: SeekBar,
    private val styleDegreeSeekBar: SeekBar,
    private val dialog: AlertDialog
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        // The Ref is read at tap time, so a change made to its element after this listener was
        // built still counts.
        val atStyle = if (finalSupportsStyle.element && styleSpinner.visibility == android.view.View.VISIBLE && styleSpinner.selectedItemPosition > 0) {
            styleOptions[styleSpinner.selectedItemPosition]
        } else null
        val apiStyle = atStyle?.let { VoiceSelectionActivity.styleValueMap[it] }

        val atRule = if (supportsRole && roleSpinner.visibility == android.view.View.VISIBLE && roleSpinner.selectedItemPosition > 0) {
            roleOptions[roleSpinner.selectedItemPosition]
        } else null
        val apiRole = atRule?.let { VoiceSelectionActivity.roleValueMap[it] }

        val atPause = if (pauseSpinner.selectedItemPosition > 0) {
            pauseOptions[pauseSpinner.selectedItemPosition]
        } else null
        val apiPause = atPause?.let { VoiceSelectionActivity.pauseValueMap[it] }

        // Progress 50 gives rate 1.0, and progress 0 gives 0.5.
        val rate = rateSeekBar.progress / 100f + 0.5f
        // Progress 40 gives pitch 0, and progress 0 gives -20.
        val pitch = pitchSeekBar.progress / 2f - 20f
        val atVolume = volumeSeekBar.progress.toFloat()
        val atDegree = if (finalSupportsStyle.element && styleDegreeSeekBar.visibility == android.view.View.VISIBLE) {
            // Progress 0 yields 0.01, never 0, while a hidden or unsupported slider sends 1.0.
            styleDegreeSeekBar.progress / 100f + 0.01f
        } else 1.0f

        val ssmlConfig = SsmlConfig(
            rate,
            pitch,
            atVolume,
            apiStyle,
            apiRole,
            atDegree,
            apiPause
        )
        // Stored before the preview call so that the call below passes the new settings.
        activity.currentSsmlConfig = ssmlConfig
        dialog.dismiss()

        val voiceName = activity.previewVoiceName!!
        val displayName = activity.previewDisplayName!!
        val sampleText = activity.previewSampleText!!
        activity.previewVoice(voiceName, displayName, sampleText, activity.currentSsmlConfig)
    }
}
