/*
 * Handles the buttons on the synthesis progress screen, with the constructor's mode choosing the
 * action: mode 0 leaves the screen or opens the result, mode 1 opens the note editor, and any
 * other mode retries synthesis. Modes other than 0 first stop polling and cancel the timeout, so
 * no poll or timeout callback runs after the screen moves on or restarts.
 */
package app.tts

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity

import kotlinx.coroutines.launch

class ProgressButtonListener(
    private val activity: TextToSpeechSynthesisProgressActivity,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val synthesisActivity = activity
                // The result opens only when synthesis has completed and sceneType is exactly
                // "ENTERTAINMENT". Every other case sets the refresh flag and closes the screen.
                if (synthesisActivity.synthesisCompleted && synthesisActivity.sceneType == "ENTERTAINMENT") {
                    synthesisActivity.openEntertainmentResult()
                } else {
                    // Ask the previous screen to reload its data
                    val sharedPreferences =
                        synthesisActivity.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
                    sharedPreferences.edit().putBoolean("needs_refresh", true).apply()
                    synthesisActivity.finish()
                }
            }
            1 -> {
                val synthesisActivity = activity
                synthesisActivity.stopPolling()
                synthesisActivity.cancelTimeout()
                // Without a noteId the screen stays open and only a toast is shown, even though
                // polling and the timeout are already stopped.
                if (synthesisActivity.noteId != null) {
                    val intent = Intent(synthesisActivity, TranscriptionResultEditActivity::class.java)
                    intent.putExtra("note_id", synthesisActivity.noteId)
                    synthesisActivity.startActivity(intent)
                    synthesisActivity.finish()
                } else {
                    Log.e("TTS_SynthesisProgress", "[进度页面] noteId为空，无法跳转到编辑页面")
                    Toast.makeText(synthesisActivity, "无法获取笔记信息", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val synthesisActivity = activity
                synthesisActivity.stopPolling()
                synthesisActivity.cancelTimeout()
                // The retry runs in the activity's lifecycleScope, so it is cancelled if the
                // activity is destroyed.
                synthesisActivity.lifecycleScope.launch {
                    RetrySynthesisTask(synthesisActivity).run()
                }
            }
        }
    }
}
