/*
 * Fetches notes through the view model's speechRecorder on the IO dispatcher, then sets
 * elapsedSeconds to the given timestamp only after the fetch returns without throwing.
 */
package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.VoiceRecordLiveViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NoteFetchTask(
    private val viewModel: VoiceRecordLiveViewModel,
    private val timestamp: Long
) {
    suspend operator fun invoke() {
        viewModel.speechRecorder.let { sr ->
            withContext(Dispatchers.IO) {
                sr.fetchNotes()
            }
        }
        viewModel.elapsedSeconds = timestamp
    }
}
