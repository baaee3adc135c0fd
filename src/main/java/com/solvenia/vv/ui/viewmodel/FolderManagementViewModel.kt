/*
 * Manages the folder list: each public action launches a helper from app.viewmodel.tasks in
 * viewModelScope, and those helpers write the folder list, loading flag and message LiveData on
 * this object. The calls are not serialized, so a refresh and a create may run at the same time.
 */
package com.solvenia.vv.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.viewmodel.tasks.CreateFolderAction
import app.viewmodel.tasks.DeleteFolderCoroutine
import app.viewmodel.tasks.LoadFoldersJob2
import app.viewmodel.tasks.RenameFolderJob
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.Folder
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FolderManagementViewModel : ViewModel(), KoinComponent {

    /**
     * Resolved by Koin on the first access of value.
     */
    val folderRepositoryLazy = inject<QuickNoteApiService>()

    val folderListData = MutableLiveData<List<Folder>>()
    val folderListView: LiveData<List<Folder>> = folderListData

    // The loading flag (the helpers' errorData) and the message (their statusData).
    val errorData = MutableLiveData<Any>()
    val statusView: LiveData<Any> = errorData

    val statusData = MutableLiveData<String?>()
    val errorView: LiveData<String?> = statusData

    fun refreshFolders() {
        viewModelScope.launch {
            LoadFoldersJob2(true, this@FolderManagementViewModel).execute()
        }
    }

    /**
     * Jobs launched here are cancelled when the view model is cleared, so a create, rename or
     * delete may stop before it finishes.
     */
    fun createFolder(name: String) { viewModelScope.launch { CreateFolderAction(this@FolderManagementViewModel, name).createFolder() } }

    fun updateFolder(folder: Folder, name: String) { viewModelScope.launch { RenameFolderJob(this@FolderManagementViewModel, name, folder).execute() } }

    fun deleteFolder(id: String) { viewModelScope.launch { DeleteFolderCoroutine(this@FolderManagementViewModel, id).execute() } }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }
}
