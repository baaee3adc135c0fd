/*
 * Serves several views with one listener class, chosen by `mode`. Mode 0 goes back, mode 1
 * validates the selection and starts synthesis, mode 2 shows the loading state, and any other
 * value hides it.
 */
package app.tts

import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

/**
 * 点击监听器
 */
class VoiceSelectionClickListener(
    private val activity: VoiceSelectionActivity,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // 返回按钮：直接关闭页面
                activity.onBackPressed()
            }
            1 -> {
                // 开始按钮：校验所选音效后开始合成
                activity.prepareForSynthesis()
                val selectedVoiceName = activity.voiceName
                val selectedVoiceType = activity.voiceType
                // The selection is copied into locals, so the null checks below let them be passed
                // to `startSynthesis` as non-null values.
                val selectedVoiceId = activity.voiceId
                
                if (selectedVoiceName == null || selectedVoiceType == null || selectedVoiceId == null) {
                    Toast.makeText(activity, "请先选择一个音效", Toast.LENGTH_SHORT).show()
                    return
                }

                // Only `COMMERCIAL` voices require `params`; other types start synthesis even when
                // `params` is null.
                if (selectedVoiceType == "COMMERCIAL" && activity.params == null) {
                    Toast.makeText(activity, "请先配置音效参数", Toast.LENGTH_SHORT).show()
                    return
                }

                // 校验通过，开始合成
                activity.startSynthesis(selectedVoiceType, selectedVoiceName, selectedVoiceId, activity.params)
            }

            2 -> {
                // 页面进入等待状态
                activity.setLoading(true)
            }
            else -> {
                // 页面退出等待状态
                activity.setLoading(false)
            }
        }
    }
}
