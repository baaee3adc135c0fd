/*
 * Runs one of two voice note screen actions chosen by mode: 0 opens the membership screen, any
 * other value requests the audio recording permission.
 */
package app.recording

import android.content.Intent
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.voice.VoiceNoteFragment

class VoiceNoteActions(
    private val fragment: VoiceNoteFragment,
    private val mode: Int
) : () -> Unit {
    override fun invoke() = when (mode) {
        0 -> fragment.startActivity(Intent(fragment.requireContext(), MembershipActivity::class.java))
        else -> fragment.permissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
    }
}
