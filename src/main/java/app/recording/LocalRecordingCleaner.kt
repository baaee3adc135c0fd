/*
 * Wipes one recording note locally. It deletes the note's rows from three tables, then clears the
 * transcription, abnormal-sync and quota preferences tied to it. Every step reads activity.noteId,
 * which must be non-null.
 */
package app.recording

import android.content.Context
import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/**
 * @Type LocalRecordingCleaner
 * @Desc 删除本地录音笔记数据，并清除相关标志位。
 */
class LocalRecordingCleaner(private val activity: RecordingFileResultActivity) : (suspend () -> Int) {
    override suspend fun invoke(): Int {
        // 获取数据库实例并删除本地数据
        val database = QuickNoteDatabase.getDatabase(activity)
        // If noteId is null, the !! throws before any row is deleted.
        database.localVoiceNoteDao().deleteByNoteId(activity.noteId!!)
        database.noteDao().deleteNoteById(activity.noteId!!)
        database.noteListItemDao().deleteNoteById(activity.noteId!!)

        // 清除所有TranscriptionManager标志位
        val transcriptionManager = activity.transcriptionManager
        val currentNoteId = transcriptionManager.getCurrentNoteId()
        // current_note_id is removed only when it points at this note, so state kept for another
        // note survives.
        if (currentNoteId == activity.noteId) {
            transcriptionManager.prefs.edit()
                .remove("current_note_id")
                .apply()
        }
        // 清除其他相关标志位
        transcriptionManager.clearContinueDialogFlag()

        // 清除异常同步标志位
        val sharedPreferences = activity.getSharedPreferences("abnormal_sync_status", Context.MODE_PRIVATE)
        // sync_failed and note_id are removed together, whatever note they referred to.
        sharedPreferences.edit()
            .remove("sync_failed")
            .remove("note_id")
            .apply()

        // 清除配额相关标志位
        val quotaPrefs = activity.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE)
        // The usage counters are reset to 0 rather than removed, and only the last-update time is
        // dropped.
        quotaPrefs.edit()
            .putLong("normal_voice_used", 0L)
            .putLong("abnormal_voice_used", 0L)
            .remove("abnormal_voice_used_last_update_time")
            .apply()

        return Log.d("RecordingFileResult", "[结果页面] 已删除本地数据并清除所有相关标志位: noteId=${activity.noteId}")
    }
}
