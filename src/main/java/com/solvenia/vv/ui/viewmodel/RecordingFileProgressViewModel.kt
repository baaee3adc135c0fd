/*
 * Resolves the API service from Koin once at construction through KoinJavaComponent.get, and holds
 * private LiveData for a recording task's status, completion flag, audio length and error text.
 */
package com.solvenia.vv.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solvenia.vv.data.api.QuickNoteApiService
import org.koin.java.KoinJavaComponent

class RecordingFileProgressViewModel : ViewModel() {

    private val apiService: QuickNoteApiService = KoinJavaComponent.get(QuickNoteApiService::class.java)
    
    // LiveData用于通知UI状态变化
    private val mutableTaskStatus = MutableLiveData<String>()
    private val mutableIsCompleted = MutableLiveData<Boolean>()
    private val mutableAudioLength = MutableLiveData<Int>()
    private val mutableErrorMessage = MutableLiveData<String>()
}
