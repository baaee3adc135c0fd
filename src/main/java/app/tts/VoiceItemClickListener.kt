/*
 * Forwards a tap on a voice row to the adapter's preview handler, ignoring the tap when that row
 * is already selected.
 */
package app.tts

import android.view.View
import com.solvenia.vv.ui.texttospeech.VoiceSelectionAdapter

class VoiceItemClickListener(
    private val selected: Boolean,
    private val adapter: VoiceSelectionAdapter,
    private val voice: VoiceItem
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!selected) {
            adapter.onPreviewClick(voice)
        }
    }
}
