/*
 * Runs the activity's transcription save and returns what it yields.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity

private suspend fun save (activity: TranscriptionResultEditActivity) {
        return activity.saveTranscription()
    }
