package app.tts

import android.util.Log

import app.voice.VoicePreviewCache

import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun playCommercialPreview(activity: VoiceSelectionActivity, voiceId: String, voiceName: String) {
    try {
        // 检查缓存
        val cachedUrl = activity.voicePreviewCache.prefs.getString(VoicePreviewCache.buildCacheKey(voiceId, "COMMERCIAL", voiceName), null)
        // The lookup and the later removal both use the key built from voiceId, COMMERCIAL and
        // voiceName, so the two must stay in step.
        if (cachedUrl != null) {
            // 检查缓存文件是否存在
            if (!cachedUrl.startsWith("file://")) {
                activity.playPreview(cachedUrl, voiceId)
                return
            } else {
                // 缓存的是本地文件，检查文件是否存在
                val path = cachedUrl.removePrefix("file://")
                if (java.io.File(path).exists()) {
                    activity.playPreview(cachedUrl, voiceId)
                    return
                } else {
                    // 文件不存在，清除缓存记录
                    activity.voicePreviewCache.let { cache ->
                        val key = VoicePreviewCache.buildCacheKey(voiceId, "COMMERCIAL", voiceName)
                        // After removing the stale entry the code falls through to a fresh request
                        // instead of returning.
                        cache.prefs.edit().remove(key).apply()
                    }
                }
            }
        }

        // 请求新的URL
        val response = withContext(Dispatchers.IO) {
            request(activity, 
                        voiceId = voiceId,
                        sampleText = voiceName
                    )
                }

        // Success needs both an HTTP success and a body whose isSuccess is true; a 200 with a
        // failed body takes the retry branch.
        if (response.isSuccessful && response.body()?.isSuccess() == true) {
            val previewData = response.body()?.data
            val previewUrl = previewData?.previewUrl

            if (previewUrl != null) {
                // 不管是否需要下载，都尝试下载到本地（为了播放和缓存）
                val audioFile = withContext(Dispatchers.IO) {
                    activity.downloadVoicePreview("COMMERCIAL", voiceId, previewUrl)
                }
                if (audioFile != null) {
                    val localFileUrl = "file://${audioFile.absolutePath}"
                    // 缓存本地文件URL
                    activity.voicePreviewCache.saveUrl(
                        voiceId,
                        "COMMERCIAL",
                        localFileUrl,
                        voiceName
                    )
                    // 下载成功，播放本地文件
                    activity.playPreview(localFileUrl, voiceId)
                } else {
                    // 下载失败，直接播放远程URL
                    activity.playPreview(previewUrl, voiceId)
                }
            } else {
                // A successful response with no previewUrl shows the task retry dialog.
                withContext(Dispatchers.Main) {
                    activity.showRetryDialogTask(voiceId, voiceName)
                }
            }
        } else {
            val errMsg = response.body()?.message ?: "网络请求失败"
            withContext(Dispatchers.Main) {
                activity.showRetryDialogCoroutine(errMsg, voiceId, voiceName)
            }
        }
    } catch (e: Exception) {
        Log.e("VoiceSelection", "试听商用音效异常", e)
        // Any exception from the cache, request or download ends here, is logged, then is shown as
        // an error retry dialog.
        withContext(Dispatchers.Main) {
            activity.showErrorRetryDialogCoroutine(e, voiceId, voiceName)
        }
    }
}
