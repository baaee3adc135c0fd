package com.solvenia.vv.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.TodoItem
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

    // LoadTodosJob's names: the API (resolved on first use), the loading and error slots above, and
    // the lists it stores getTodos' answer in (countData when it runs for completed ones only)
    val apiService: Lazy<QuickNoteApiService> = inject()
    val loading get() = _isLoading
    val errorData get() = _error
    val todoListData = MutableLiveData<List<TodoItem>>()
    val countData = MutableLiveData<List<TodoItem>>()
}
