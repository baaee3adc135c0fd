package app.recording

import app.tasks.TodoAlarmUpdater
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment

/** Saves an edited to-do's content and due time on the stored row: home's TodoAlarmUpdater, run for the note detail. */
class TodoContentUpdater(
    private val todo: TodoEntity,
    private val fragment: RecordingDetailFragment,
    private val dueTime: Long?,
    private val content: String,
) {
    suspend fun run() = TodoAlarmUpdater(todo, fragment.requireContext(), dueTime, content).update()
}
