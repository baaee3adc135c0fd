package app.viewmodel.tasks

import app.voice.TranscriptionRepository2

class RepositoryFetchCoroutine(private val repository: TranscriptionRepository2) {

    /**
     * Failures from loadPendingNotes propagate to the caller unchanged.
     */
    suspend fun invoke() = repository.loadPendingNotes()
}
