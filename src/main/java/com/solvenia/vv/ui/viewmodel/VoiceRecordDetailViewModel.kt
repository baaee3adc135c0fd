/*
 * Holds private LiveData slots for one voice note, which may be null, a loading flag and an error
 * message.
 */
package com.solvenia.vv.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 声音纪要详情ViewModel
 */
class VoiceRecordDetailViewModel : ViewModel() {
    private val _note = MutableLiveData<VoiceNote?>()
    private val _isLoading = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<String>()
}
