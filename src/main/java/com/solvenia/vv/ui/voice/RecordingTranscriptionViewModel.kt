/*
 * Keeps transcription state for the fragment as LiveData and starts page loads in viewModelScope,
 * so they are cancelled when the ViewModel is cleared. updateTranscription hands the note id,
 * local voice id, prompt and search text to FirstPageLoader. refresh hands only the note id to
 * LoadMoreTranscriptionTask, and only once pendingNoteId has been set.
 */
package com.solvenia.vv.ui.voice

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.recording.FirstPageLoader
import app.recording.LoadMoreTranscriptionTask
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.repository.TranscriptionRepository
import com.solvenia.vv.data.repository.TranscriptionPage
import kotlinx.coroutines.launch

/**
 * 转写展示 ViewModel
 */
class RecordingTranscriptionViewModel(
    application: Application,
    apiService: QuickNoteApiService
) : AndroidViewModel(application) {

    internal val repository = TranscriptionRepository(application, apiService)

    internal val _transcriptions = MutableLiveData<TranscriptionPage?>()
    /**
     * The public property is the same object as _transcriptions, and it starts with no value.
     */
    val transcriptions: MutableLiveData<TranscriptionPage?> = _transcriptions

    /**
     * Starts as "unknown", so an observer gets a value as soon as it registers.
     */
    internal val _status = MutableLiveData<String>("unknown")
    val status: MutableLiveData<String> = _status

    internal val _loading = MutableLiveData(false)
    val loading: MutableLiveData<Boolean> = _loading

    internal val _hasMore = MutableLiveData(false)
    val hasMore: MutableLiveData<Boolean> = _hasMore

    internal val _error = MutableLiveData<String?>()

    /**
     * Starts at 0.
     */
    internal var currentPage = 0

    internal var isSearching: Boolean = false

    /**
     * refresh stays a no-op while this is null.
     */
    internal var pendingNoteId: String? = null
    internal var sessionDuration: Long? = null
    internal var draftTitle: String? = null
    internal var pageNumber: Int = 0

    internal var transcriptTitle: String? = null

    fun updateTranscription(
        noteId: String, prompt: String?, searchStub: String?, voiceLocalId: Long?
    ) {
        viewModelScope.launch {
            FirstPageLoader(this@RecordingTranscriptionViewModel, noteId, voiceLocalId, prompt, searchStub).load()
        }
    }

    /**
     * Returns immediately when pendingNoteId is null, so calls made before it is set are dropped
     * rather than queued.
     */
    fun refresh() {
        val nid = pendingNoteId ?: return
        val ws = transcriptTitle ?: draftTitle
        viewModelScope.launch {
            LoadMoreTranscriptionTask(this@RecordingTranscriptionViewModel, nid).execute()
        }
    }
}
