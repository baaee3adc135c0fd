package app.tts

import android.content.DialogInterface

import androidx.appcompat.app.AppCompatActivity

import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity
import com.solvenia.vv.ui.voice.RecordingFileActivity

import java.io.Serializable

import kotlin.jvm.internal.Ref

/**
 * One listener class serves several dialogs. The mode picks the branch and decides how firstArg
 * and secondArg are cast, so callers must pass matching types or the cast throws.
 */
class ChoiceDialogListener(
    private val activity: AppCompatActivity,
    private val firstArg: Serializable,
    private val secondArg: Serializable,
    private val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Modes 0, 1 and 2 all regenerate the preview with the same two strings.
        when (mode) {
            0 -> {
                val voiceSelectionActivity = activity as VoiceSelectionActivity
                val selectedVoice = firstArg as String
                val voiceName = secondArg as String
                voiceSelectionActivity.generatePreview(selectedVoice, voiceName)
            }
            1 -> {
                val voiceSelectionActivity = activity as VoiceSelectionActivity
                val selectedVoice = firstArg as String
                val voiceName = secondArg as String
                voiceSelectionActivity.generatePreview(selectedVoice, voiceName)
            }
            2 -> {
                val voiceSelectionActivity = activity as VoiceSelectionActivity
                val selectedVoice = firstArg as String
                val voiceName = secondArg as String
                voiceSelectionActivity.generatePreview(selectedVoice, voiceName)
            }
            else -> {
                // Left out of the build (README): RecordingFileActivity has no selectedScenario, binding.scenarioText or onScenarioSelected.
                // Any other mode expects a RecordingFileActivity, a String array and an IntRef
                // holding the chosen index. An index outside the array throws.
                // val recordingFileActivity = activity as RecordingFileActivity
                // val scenarios = firstArg as Array<String>
                // The IntRef is read at click time, so a selection changed after this listener was
                // built is still picked up.
                // val selectedIndex = secondArg as Ref.IntRef
                // recordingFileActivity.selectedScenario = scenarios[selectedIndex.element]
                // recordingFileActivity.binding.scenarioText.text =
                //     recordingFileActivity.selectedScenario ?: "请选择场景"
                // recordingFileActivity.onScenarioSelected()
            }
        }
    }
}
