/*
 * Runs one callback on the live recording screen, chosen by buttonStateCode. Codes 0 and 2 call
 * checkRecordPermission again. Codes 1 and 3 show a long toast saying recording permission is
 * needed, then finish the activity. Any other code opens the membership screen.
 */
package app.recording

import android.content.Intent
import android.widget.Toast
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

// 录音页的回调动作，按 buttonStateCode 区分
class VoiceRecordActionLambda(
    private val activity: VoiceRecordLiveActivity,
    private val buttonStateCode: Int
) : () -> Unit {

    override fun invoke() {
        with(activity) {
            when (buttonStateCode) {
                0 -> {
                    checkRecordPermission()
                }

                1 -> {
                    Toast.makeText(
                        activity,
                        "需要录音权限才能使用语音记录功能",
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                }

                2 -> {
                    checkRecordPermission()
                }

                3 -> {
                    Toast.makeText(
                        activity,
                        "需要录音权限才能使用语音记录功能",
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                }

                else -> {
                    // 正在录音时先停止录音
                    if (isRecording) {
                        // A running recording is stopped first, so it is not left going when the
                        // membership screen opens.
                        stopRecording()
                    }

                    // 跳转到会员页面
                    val intent = Intent(activity, MembershipActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }
}
