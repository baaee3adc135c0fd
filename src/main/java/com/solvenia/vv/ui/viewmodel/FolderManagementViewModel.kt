package com.solvenia.vv.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvenia.vv.data.repository.FolderRepository
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FolderManagementViewModel : ViewModel(), KoinComponent {

    private val repositoryLazy = inject<FolderRepository>()

    private val _folderList = MutableLiveData<List<app.model.Folder>>()
    val folderListView: LiveData<List<app.model.Folder>> = _folderList

    private val _statusData = MutableLiveData<Any>()
    val statusView: LiveData<Any> = _statusData

    private val _messageData = MutableLiveData<String>()
    val messageView: LiveData<String> = _messageData

    /**
     * Each call starts a new load. If calls overlap, the list shown is from the load that finishes
     * last.
     */
    fun refreshFolders() {
        viewModelScope.launch {
            // Setting .value directly works because viewModelScope runs on the main thread.
            _folderList.value = repositoryLazy.value.getFolders(true)
        }
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }
}
