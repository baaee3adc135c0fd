/*
 * Wipes five local tables in turn through their DAOs, using the view model's application to open
 * the database. The returned Int comes only from the last call, the note list item deletion.
 */
package app.auth.coroutine

import android.app.Application
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.auth.viewmodel.LoginViewModel

// 清空本地数据库中的笔记、待办、文件夹和语音笔记
class ClearAllDataAction(private val viewModel: LoginViewModel) {
    operator fun invoke(): Int {
        val database = QuickNoteDatabase.getDatabase(viewModel.getApplication<Application>())
        database.noteDao().deleteAllNotes()
        database.todoDao().deleteAllTodos()
        database.folderDao().deleteAllFolders()
        database.localVoiceNoteDao().deleteAll()
        return database.noteListItemDao().deleteAllNotes()
    }
}
