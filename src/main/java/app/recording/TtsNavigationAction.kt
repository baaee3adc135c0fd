/*
 * Click callback, usable as a plain () -> Unit, that opens one of two activities from the
 * fragment's context.
 */
package app.recording

import android.content.Intent
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity
import com.solvenia.vv.ui.voice.TextToSpeechFragment

/**
 * 点击事件处理器：启动对应页面。
 */
class TtsNavigationAction(
    private val fragment: TextToSpeechFragment,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        // kind 0 opens MembershipActivity. Every other value opens TextToSpeechInputActivity.
        when (kind) {
            0 -> fragment.startActivity(Intent(fragment.requireContext(), MembershipActivity::class.java))
            else -> fragment.startActivity(Intent(fragment.requireContext(), TextToSpeechInputActivity::class.java))
        }
    }
}
