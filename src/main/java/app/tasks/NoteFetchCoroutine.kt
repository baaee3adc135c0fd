package app.tasks

import com.solvenia.vv.ui.MainActivity

/**
 * 通过 [MainActivity.api] 按 noteId 拉取笔记并返回结果。
 */
suspend fun fetchNote(activity: MainActivity, noteId: String) =
    activity.api.getNoteById(noteId)
