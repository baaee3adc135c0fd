package app.recording

import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

/** The high-risk dialog's 好的 (ActionClickListener's else kind): runs handleRiskPostProcess. */
class RiskPostProcessLambda(
    private val activity: VoiceRecordLiveActivity,
    private val dialog: AlertDialog,
    private val button: MaterialButton,
    private val progressBar: ProgressBar?
) {
    suspend operator fun invoke() = handleRiskPostProcess(activity, dialog, button, progressBar)
}
