package app.viewmodel.tasks

/** Outcome of a note action in the knowledge base (archive, move to a folder, error), handed to the screen once. */
sealed class ActionResult
