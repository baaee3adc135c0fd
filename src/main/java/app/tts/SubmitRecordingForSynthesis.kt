/*
 * Uploads a recorded file for text-to-speech under the activity's session and speaker, with the
 * recording type fixed to general.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity

import java.io.File

import kotlin.jvm.internal.Ref

/**
 * fileRef.element is read at call time, so it must already hold the file URL; a null activity
 * sessionId makes the !! throw.
 */
private suspend fun action (
    activity: TextToSpeechProgressActivity,
    fileRef: Ref.ObjectRef<String>,
    fileName: String,
    recordingFile: File,
    ownerId: String?,
    description: String?,
    language: String?
) = activity.apiService.uploadRecordingFileForTextToSpeech(
        sessionId = activity.sessionId!!,
        fileUrl = fileRef.element,
        fileName = fileName,
        fileSize = recordingFile.length(),
        ownerId = ownerId,
        recordingType = "general",
        description = description,
        language = language,           // ✅ 使用传入的 language
        speakerId = activity.speakerId
    )
