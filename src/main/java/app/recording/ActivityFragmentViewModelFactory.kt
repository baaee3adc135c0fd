/*
 * Supplies a provider that, when invoked, returns a ViewModelProvider.Factory able to build only
 * RecordingFileViewModel, built from the Application of the fragment's host activity; any other
 * requested class makes create throw.
 */
package app.recording

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.solvenia.vv.ui.viewmodel.RecordingFileViewModel
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment

// Produces the ViewModel factory used by the fragment's vm property
class ActivityFragmentViewModelFactory(private val fragment: RecordingTranscriptionFragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(RecordingFileViewModel::class.java)) {
                    // requireActivity throws IllegalStateException when the fragment is not
                    // attached, so create must run only after attachment.
                    return RecordingFileViewModel(fragment.requireActivity().application) as T
                }
                throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            }
        }
    }
}
