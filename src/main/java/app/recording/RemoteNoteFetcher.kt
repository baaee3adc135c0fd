package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/**
 * @Type RemoteNoteFetcher
 * @Desc 通过 apiService 按 noteId 获取笔记。
 */
class RemoteNoteFetcher(
    private val activity: RecordingFileResultActivity,
    private val noteId: String
) : (suspend () -> Any?) {
    /**
     * Returns what getNoteById yields; its failures reach the caller unchanged.
     */
    override suspend fun invoke(): Any? = activity.apiService.getNoteById(noteId)
}
