package com.solvenia.vv.ui.voice

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.solvenia.vv.data.api.QuickNoteApiService
import kotlinx.coroutines.launch
import app.recording.RecordingStatusPoller

class RecordingDetailViewModel(
    application: Application,
    private val apiService: QuickNoteApiService
) : AndroidViewModel(application) {

    /**
     * Stays "unknown" until the first update arrives, and becomes "failed" on error.
     */
    private val _status = MutableLiveData("unknown")
    val status: LiveData<String> = _status

    private val _result = MutableLiveData<QuickNoteDetailResponse?>(null)
    val result: LiveData<QuickNoteDetailResponse?> = _result

    /**
     * Each call starts a further poll without stopping earlier ones. Polls end when the ViewModel
     * is cleared.
     */
    fun loadNote(noteId: String) {
        viewModelScope.launch {
            RecordingStatusPoller(apiService).pollDetail(
                quickNoteId = noteId,
                onUpdate = { response ->
                    _result.postValue(response)
                    _status.postValue(response.data.status)
                },
                onError = { _status.postValue("failed") }
            )
        }
    }
}
