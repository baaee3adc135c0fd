/*
 * Looks up the local voice note matching the activity's current noteId and returns it, or null
 * when none is stored. The return type is Any?, so callers must cast it.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

/**
 * 从本地数据库加载笔记
 */
class LoadNoteJob2(private val activity: RecordingDetailHostActivity) {


    suspend fun invoke(): Any? {
        val localNote = QuickNoteDatabase.getDatabase(activity)
            .localVoiceNoteDao()
            .getNoteByNoteId(activity.noteId)

        if (localNote != null) {
            return localNote
        } else {
            return null
        }
    }
}
