/*
 * Suspends on the activity's apiService preview call, passing "COMMERCIAL" as the fixed second
 * argument and returning its result.
 */
package app.tts

import com.solvenia.vv.data.remote.dto.SsmlConfigDTO
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

suspend fun previewVoice(
    activity: VoiceSelectionActivity,
    text: String,
    voice: String,
    language: String,
    ssmlConfig: SsmlConfigDTO,
) = activity.apiService.previewVoiceRealtime(text, "COMMERCIAL", voice, language, ssmlConfig)
