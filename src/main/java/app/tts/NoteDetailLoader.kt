/*
 * Fetches the note for the activity's noteId and throws a NullPointerException when noteId is
 * null.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity

/**
 * 笔记详情加载包装类
 */
class NoteDetailLoader(private val activity: TextToSpeechResultActivity) {
    suspend fun load() = activity.apiService.getNoteById(activity.noteId!!)
}
