/*
 * Calls the transcription manager's updateNoteTitle with the activity's noteId and "SUCCESS", and
 * returns the result untyped.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/**
 * 以 SUCCESS 状态调用转录管理器处理本地 noteId
 */
class StartTranscriptionJob(private val activity: RecordingFileResultActivity) {


    suspend fun invoke(): Any? {
        val result = activity.transcriptionManager.updateNoteTitle(
            activity.noteId!!,
            "SUCCESS"
        )
        return result
    }
}
