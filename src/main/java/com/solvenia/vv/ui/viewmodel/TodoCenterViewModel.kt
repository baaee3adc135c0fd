package com.solvenia.vv.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.solvenia.vv.data.service.VoiceRecordRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TodoCenterViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    /**
     * Koin resolves this lazily, on first access, not when the view model is constructed.
     */
    private val repository: VoiceRecordRepository by inject()

    private val _todoList = MutableLiveData<List<VoiceNote>>()
    /**
     * Nullable, so an absent count can be posted as null.
     */
    private val _todoCount = MutableLiveData<TodoCountResponse?>()
    private val _isLoading = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<String>()
}
