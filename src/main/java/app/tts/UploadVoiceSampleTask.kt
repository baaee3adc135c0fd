/*
 * Wraps a recorded file as a multipart field named file, keeps the file's own name, and uploads it
 * with the voice and style names on the IO dispatcher. A failure while building the body or
 * sending it is caught here and never reaches the caller.
 */
package app.tts

import android.util.Log

import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * 上传录好的试听音频，异常只记录日志
 */
internal suspend fun VoiceSelectionActivity.uploadVoiceSample(audioFile: File, voiceName: String, styleName: String) {
    try {
        // 以 audio/wav 类型组装 multipart 文件字段
        val requestBody = audioFile.asRequestBody("audio/wav".toMediaTypeOrNull())
        val audioPart = MultipartBody.Part.createFormData("file", audioFile.name, requestBody)
        val response = withContext(Dispatchers.IO) {
            uploadVoicePreview(voiceName, styleName, audioPart)
        }
        // Success needs both an HTTP 2xx status and the body's own success flag.
        if (response.isSuccessful && response.body()?.isSuccess() == true) {
            val path = response.body()?.data
        } else {
            response.body()?.message
        }
    } catch (e: Exception) {
        Log.e("VoiceSelection", "上传试听音频异常", e)
    }
}
