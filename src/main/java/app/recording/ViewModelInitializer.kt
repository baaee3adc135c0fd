/*
 * Builds a new view model factory bound to the given fragment each time it is invoked.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailFragment
import com.solvenia.vv.ui.voice.RecordingDetailViewModelFactory

/**
 * ViewModel 初始化
 */
class ViewModelInitializer(
    private val fragment: RecordingDetailFragment
) {
    operator fun invoke(): RecordingDetailViewModelFactory {
        return RecordingDetailViewModelFactory(fragment)
    }
}
