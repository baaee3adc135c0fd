/*
 * Deletes the activity's current note through its API service and returns that call's result;
 * noteId must be non-null.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity

suspend fun deleteNote(activity: TextToSpeechResultActivity) = activity.apiService.deleteNote(activity.noteId!!)
