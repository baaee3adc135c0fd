/*
 * Opens the voice selection screen from the transcription edit screen. It passes the edit screen's
 * note id under "note_id" and the constant "transcription_edit" under "source_activity" as intent
 * extras.
 */
package app.tts

import android.content.Intent
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

/**
 * 打开音色选择页面
 */
class OpenVoiceSelection(private val activity: TranscriptionResultEditActivity) {
    fun run() {
        val voiceSelection = Intent(activity, VoiceSelectionActivity::class.java)
        voiceSelection.putExtra("note_id", activity.noteId)
        voiceSelection.putExtra("source_activity", "transcription_edit")
        activity.startActivity(voiceSelection)
    }
}
