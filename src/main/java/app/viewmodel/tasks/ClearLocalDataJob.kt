/*
 * Deletes all rows through five DAO delete-all calls in turn; if one throws, the earlier deletions
 * stay done, and the error is logged and rethrown.
 */
package app.viewmodel.tasks

import android.app.Application
import android.util.Log

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.viewmodel.PersonalCenterViewModel

/**
 * 清除本地数据库所有数据。
 * 返回：成功日志调用的返回值；失败时记录日志并重新抛出异常
 */
internal suspend fun PersonalCenterViewModel.clearLocalData(): Int {
    try {
        val database = QuickNoteDatabase.getDatabase(getApplication<Application>())
        database.noteDao().deleteAllNotes()
        database.todoDao().deleteAllTodos()
        database.folderDao().deleteAllFolders()
        database.localVoiceNoteDao().deleteAll()
        database.noteListItemDao().deleteAllNotes()
        // Log.d returns the number of bytes written, so that count becomes the function's result.
        return Log.d("PersonalCenterViewModel", "Room数据库已清除")
    } catch (e: Exception) {
        Log.e("PersonalCenterViewModel", "清除本地数据库失败", e)
        throw e
    }
}
