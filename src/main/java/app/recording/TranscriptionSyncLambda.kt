/*
 * Suspend block that turns the host's sync tab on only when noteDto's transcriptionSyncStatus
 * exactly equals the fixed synced label; any other value passes false.
 */
package app.recording

import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.CoroutineScope

class TranscriptionSyncLambda(
    private val activity: RecordingDetailHostActivity,
    private val noteDto: NoteDetailDTO
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.updateSyncTab(noteDto.transcriptionSyncStatus == "已同步")
    }
}
