/*
 * Builds a RecordingDetailViewModel from the fragment's activity Application and its apiService;
 * it needs the fragment to be attached to an activity.
 */
package com.solvenia.vv.ui.voice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RecordingDetailViewModelFactory(private val fragment: RecordingDetailFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return RecordingDetailViewModel(fragment.requireActivity().application, fragment.apiService) as T
    }
}
