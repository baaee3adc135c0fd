/*
 * Asks the config service whether TTS upload is allowed and opens the audio picker in every case
 * except one. A successful response whose body reports success without data.allowed being true
 * shows the quota warning instead, including when data is null.
 */
package app.recording

import com.solvenia.vv.ui.voice.TextToSpeechFragment

/** TTS 上传前的权限校验：允许或校验失败时继续，不允许时提示升级 */
internal suspend fun TextToSpeechFragment.checkTtsPermission() {
    try {
        val response = configLazy.value.checkTtsUploadPermission()
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null && body.isSuccess()) {
                val data = body.data
                if (data != null && data.allowed) {
                    launchAudioPicker()
                } else {
                    // The built-in text is used when data or its message is null.
                    val message = data?.message
                        ?: "检测到您多次使用录音转文字功能，升级会员即可解锁完整的配音功能"
                    showQuotaWarningDialog(message)
                }
            } else {
                launchAudioPicker()
            }
        } else {
            launchAudioPicker()
        }
    } catch (e: Exception) {
        launchAudioPicker()
    }
}
