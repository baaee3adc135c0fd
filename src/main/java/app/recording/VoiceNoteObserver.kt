/*
 * Callback that reloads the voice note fragment when given true, by launching VoiceNoteLoadTask in
 * the fragment's lifecycle scope; false does nothing.
 */
package app.recording

import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.voice.VoiceNoteFragment
import kotlinx.coroutines.launch

class VoiceNoteObserver(
    private val mode: Int,
    private val fragment: VoiceNoteFragment
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // A value that isn't a non-null Boolean makes this cast throw.
        val isUploaded = value as Boolean
        if (isUploaded) {
            fragment.lifecycleScope.launch {
                VoiceNoteLoadTask(fragment).run()
            }
        }
    }
}
