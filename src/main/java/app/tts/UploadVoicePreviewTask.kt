/*
 * Forwards the voice name, style name and audio part to the API's upload call. It returns the raw
 * Retrofit response for the caller to inspect.
 */
package app.tts

import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

import okhttp3.MultipartBody

import retrofit2.Response

/**
 * 上传试听音频，第三个参数使用接口默认值
 */
internal suspend fun VoiceSelectionActivity.uploadVoicePreview(voiceName: String, styleName: String, audioPart: MultipartBody.Part): Response<ApiResponse<String>> {
    return apiService.uploadVoicePreview(voiceName, styleName, file = audioPart)
}
