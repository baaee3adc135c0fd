package app.recording

import android.view.View
import app.voice.AudioFileUtils
import com.solvenia.vv.ui.voice.AudioFileCategoryFragment
import com.solvenia.vv.ui.voice.AudioFilePickActivity

class AudioPickClickListener(
    private val fragment: AudioFileCategoryFragment,
    private val action: Int
) : View.OnClickListener {
    /**
     * Clicks do nothing when the fragment is detached or its activity is not an AudioPickListener.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val host = fragment.activity as? AudioPickListener
                if (host != null) {
                    // Every AudioPickListener is assumed to be an AudioFilePickActivity; any other
                    // host throws ClassCastException here.
                    val pickActivity = host as AudioFilePickActivity
                    val intent = AudioFileUtils.createDefaultPickIntent(pickActivity)
                    pickActivity.pickFileLauncher.launch(intent)
                }
            }
            else -> {
                val host = fragment.activity as? AudioPickListener
                if (host != null) {
                    val pickActivity = host as AudioFilePickActivity
                    val intent = AudioFileUtils.createDefaultPickIntent(pickActivity)
                    pickActivity.pickFileLauncher.launch(intent)
                }
            }
        }
    }
}
