/*
 * Maps a fixed index to a scenario choice. Indices 0 through 5 start recording with a preset
 * scenario label. Every other index opens the recording screen directly with the general label and
 * closes the selector.
 */
package app.recording

import android.content.Context
import android.content.Intent
import android.view.View
import com.solvenia.vv.ui.voice.ScenarioSelectorActivity
import com.solvenia.vv.ui.voice.VoiceRecordActivity

/**
 * 场景选择页面的点击监听器，按 scenarioIndex 区分：
 *   0..5 -> 以对应场景开始录音
 *   6    -> 以"通用录音"进入录音页面并关闭当前页面
 *   其他 -> 保存"不再显示"偏好后，同样以"通用录音"进入录音页面
 */
class ScenarioClickListener(
    private val activity: ScenarioSelectorActivity,
    private val scenarioIndex: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (scenarioIndex) {
            0 -> activity.startRecording("会议记录")
            1 -> activity.startRecording("课堂笔记")
            2 -> activity.startRecording("访谈记录")
            3 -> activity.startRecording("个人备忘")
            4 -> activity.startRecording("讲座")
            5 -> activity.startRecording("通用录音")

            // Unlike indices 0 to 5, this case bypasses startRecording and finishes the selector,
            // so it is not left on the back stack.
            6 -> {
                val intent = Intent(activity, VoiceRecordActivity::class.java)
                intent.putExtra("selected_scenario", "通用录音")
                activity.startActivity(intent)
                activity.finish()
            }

            else -> {
                // 保存"不再显示"偏好，并以通用录音进入录音页面
                val prefs = activity.getSharedPreferences(
                    "scenario_selector_prefs", Context.MODE_PRIVATE
                )
                // The "dont_show_again" flag is stored with apply, which writes asynchronously,
                // before navigating. The same general-recording intent as index 6 follows.
                prefs.edit().putBoolean("dont_show_again", true).apply()
                val intent = Intent(activity, VoiceRecordActivity::class.java)
                intent.putExtra("selected_scenario", "通用录音")
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }
}
