/*
 * Requests a commercial voice preview for voiceId from apiService, returning the raw Retrofit
 * response for the caller to check.
 */
package app.tts

import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.remote.dto.VoicePreviewResponse
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

import retrofit2.Response

internal suspend fun request (activity: VoiceSelectionActivity, voiceId: String, sampleText: String): Response<ApiResponse<VoicePreviewResponse>> {
        return activity.apiService.previewVoice(
            voiceId = voiceId,
            voiceType = "COMMERCIAL"
        )
    }
