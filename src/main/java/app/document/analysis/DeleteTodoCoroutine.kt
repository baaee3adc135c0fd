package app.document.analysis

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

class DeleteTodoCoroutine(
        val todo: TodoEntity,
        val activity: DocumentAnalysisReportActivity
        )  {
              suspend operator fun invoke(): Int {
        return QuickNoteDatabase.getDatabase(activity).todoDao()
            .deleteTodoById(todo.id)
    }
      }
