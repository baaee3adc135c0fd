package app.knowledge.folder

import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment

// 按 id 获取笔记
suspend fun KnowledgeBaseFragment.fetchNote(noteId: String) =
    getQuickNoteApi().getNoteById(noteId)
