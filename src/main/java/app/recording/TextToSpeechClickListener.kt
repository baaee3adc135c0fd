/*
 * Handles clicks in a TextToSpeechFragment, branching on an integer action. Either way, a
 * logged-out user is sent to LoginActivity, while a logged-in user has tab 1 stored as
 * "last_selected_tab" in private preferences before work is launched in the fragment's
 * lifecycleScope. Action 0 runs a quota check with a retry callback, and any other value goes
 * straight to checkTtsPermission.
 */
package app.recording

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.voice.TextToSpeechFragment
import kotlinx.coroutines.launch

class TextToSpeechClickListener(private val target: TextToSpeechFragment, private val action: Int) : View.OnClickListener {

        override fun onClick(view: View?) {
            when (action) {
                0 -> {
                    if (!target.quotaService.isLoggedIn()) {
                        val loginIntent = Intent(target.requireContext(), LoginActivity::class.java)
                        target.startActivity(loginIntent)
                    } else {
                        // apply() writes asynchronously, so the tab is saved in memory before the
                        // coroutine starts but may not yet be on disk.
                        target.requireContext().getSharedPreferences("voice_record_prefs", android.content.Context.MODE_PRIVATE)
                            .edit()
                            .putInt("last_selected_tab", 1)
                            .apply()
                        val callback = TtsQuotaRetryCallback(target, 1)
                        // The lifecycleScope launch is cancelled when the fragment is destroyed,
                        // which stops an unfinished quota check.
                        target.lifecycleScope.launch { TtsQuotaCheckCoroutine(target, callback).invoke() }
                    }
                }
                else -> {
                    if (!target.quotaService.isLoggedIn()) {
                        val loginIntent = Intent(target.requireContext(), LoginActivity::class.java)
                        target.startActivity(loginIntent)
                    } else {
                        target.requireContext().getSharedPreferences("voice_record_prefs", android.content.Context.MODE_PRIVATE)
                            .edit()
                            .putInt("last_selected_tab", 1)
                            .apply()
                        target.lifecycleScope.launch { target.checkTtsPermission() }
                    }
                }
            }
        }
    }
