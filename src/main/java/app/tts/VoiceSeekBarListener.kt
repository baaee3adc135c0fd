/*
 * One listener class serves all four sliders and picks the label formatter by kind. Rate, pitch
 * and style degree are formatted by the activity, while volume shows the raw progress followed by
 * a percent sign.
 */
package app.tts

import android.widget.SeekBar
import android.widget.TextView

import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

/**
 * 滑块数值显示：kind 为 0 时是语速，1 是音调，2 是音量，其他为风格强度；仅在用户拖动时刷新数值文本
 */
class VoiceSeekBarListener(
    private val kind: Int,
    private val valueText: TextView,
    private val activity: VoiceSelectionActivity
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {
        when (kind) {
            0 -> if (fromUser) activity.showRateValue(valueText, progress)
            1 -> if (fromUser) activity.showPitchValue(valueText, progress)
            // Volume needs no conversion, so progress 80 shows as 80%.
            2 -> if (fromUser) valueText.text = "$progress%"
            else -> if (fromUser) activity.showStyleDegreeValue(valueText, progress)
        }
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
