/*
 * Builds RecordingTranscriptionViewModel from the fragment's activity application and apiService,
 * so create must run while the fragment is attached.
 */
package com.solvenia.vv.ui.voice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RecordingTranscriptionViewModelFactory(private val fragment: RecordingTranscriptionFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RecordingTranscriptionViewModel(fragment.requireActivity().application, fragment.apiService) as T
    }
}
