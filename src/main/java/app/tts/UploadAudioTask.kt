/*
 * Uploads a WAV file as a multipart part named "file" with type audio/wav, under the activity's
 * recordingId, which must be non-null.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

suspend fun uploadAudio(wavFile: File, activity: TextToSpeechSynthesisProgressActivity) = activity.apiService.uploadEntertainmentAudio(
        activity.recordingId!!,
        MultipartBody.Part.createFormData("file", wavFile.name, wavFile.asRequestBody("audio/wav".toMediaTypeOrNull())))
