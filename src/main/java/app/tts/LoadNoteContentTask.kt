/*
 * Fetches a note by the activity's noteId and stores its text in transcriptionText, preferring the
 * trimmed content and falling back to the transcription segments.
 */
package app.tts

import android.util.Log
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadNoteContent(activity: VoiceSelectionActivity) {
        try {
            // Only the network call moves to the IO dispatcher; the field writes below run on the
            // caller's dispatcher.
            val response = withContext(Dispatchers.IO) {
                activity.apiService.getNoteById(activity.noteId!!)
            }

            // A successful HTTP response is not enough; the body must also report success.
            // Otherwise the error is logged and transcriptionText is left unchanged.
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val note = response.body()?.data
                if (note != null) {
                    // 优先使用 content 字段
                    activity.transcriptionText = note.content?.trim()
                    if (activity.transcriptionText.isNullOrBlank()) {
                        // content 为空时，从转写片段拼接
                        val segments = note.transcriptionSegments ?: emptyList()
                        if (segments.isNotEmpty()) {
                            // For example, segments "hello" and "world" become "hello world". If
                            // there are no segments, the blank or null content stays.
                            activity.transcriptionText = segments.joinToString(" ") { it.segmentText }
                        }
                    }
                }
            } else {
                Log.e("VoiceSelection", "加载笔记内容失败: ${response.code()} ${response.body()?.message}")
            }
        } catch (e: Exception) {
            // This also catches the NullPointerException thrown when noteId is null.
            Log.e("VoiceSelection", "加载笔记内容异常", e)
        }
    }
