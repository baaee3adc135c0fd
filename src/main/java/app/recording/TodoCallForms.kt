package app.recording

/** Runs the edit as TodoActionHandler calls it. */
internal suspend operator fun UpdateTodoTask2.invoke() = run()
