/*
 * Handles the two buttons of the text-to-speech input screen, picking the behaviour from the
 * action code fixed at construction. Action 0 validates the entered text and hands it to
 * TtsInputQuotaCheck on the activity's lifecycle scope. Any other code sets a refresh flag and
 * closes the screen.
 */
package app.tts

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.alibaba.idst.nui.a_2
import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity
import kotlinx.coroutines.launch

class InputClickListener(private val activity: TextToSpeechInputActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: android.view.View?) {
        when (action) {
            0 -> {
                val text = activity.binding.textInput.text?.toString() ?: ""
                // Blank text skips the a_2.h call, and the result is trimmed in either case, so
                // whitespace-only input becomes empty and is rejected below.
                val text2Synthesize = (if (!text.isBlank()) {
                    a_2.h("\\n\\n+", text, "\n")
                } else text).trim()
                val title = activity.binding.titleInput.text?.toString()?.trim()
                if (text2Synthesize.isBlank()) {
                    Toast.makeText(activity, "请输入文字内容", Toast.LENGTH_SHORT).show()
                    return
                }
                // The length is taken after trimming, so outer whitespace never counts toward
                // activity.maxLength.
                val charCount = text2Synthesize.length
                if (charCount > activity.maxLength) {
                    Toast.makeText(activity, "文字长度超过限制（最大" + activity.maxLength + "字）", Toast.LENGTH_SHORT).show()
                    return
                }
                // Loading state is turned on only after both checks pass, so the early returns
                // above leave the screen idle.
                activity.setLoadingState(true)
                activity.lifecycleScope.launch {
                    TtsInputQuotaCheck(activity, charCount, text2Synthesize, title).verify()
                }
            }
            else -> {
                // The flag is written with apply(), so finish() does not wait for it to reach
                // disk.
                activity.getSharedPreferences("refresh_flags", 0).edit()
                    .putBoolean("needs_refresh", true).apply()
                activity.finish()
            }
        }
    }
}
