/*
 * Loads pending notes by delegating to the repository's loadPendingNotes.
 */
package app.viewmodel.tasks

import app.voice.TranscriptionManager

class RepositoryFetchCoroutine(private val repository: TranscriptionManager) {

    suspend fun invoke() = repository.loadPendingNotes()
}
