/*
 * Gets a repository lazily through Koin and holds private LiveData slots for a list of voice
 * notes, a total count and a loading flag.
 */
package com.solvenia.vv.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solvenia.vv.data.service.VoiceRecordRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 声音纪要主页面ViewModel
 */
class VoiceRecordViewModel : ViewModel(), KoinComponent {
    private val repository: VoiceRecordRepository by inject()

    private val _notes = MutableLiveData<List<VoiceNote>>()
    private val _total = MutableLiveData<Int>()
    private val _isLoading = MutableLiveData<Boolean>()
}
